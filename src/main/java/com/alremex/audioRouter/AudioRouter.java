/*
 * Bridges the device's audio output routing to React Native JavaScript by wrapping an AudioSwitch
 * instance created at construction. Calling setupAudioChangeListener starts the switch; each
 * device change is then sent as an AudioRouter_onAudioDeviceChange event and may trigger automatic
 * rerouting through prioritySetDevice. A device chosen with setDevice is remembered in
 * selectedAudioDevice and is tried first whenever rerouting happens. setSpeaker, setWiredDevice
 * and setBluetoothDevice bypass AudioSwitch and drive AudioManager directly, so they change
 * neither the remembered device nor the routing flag.
 */
package com.alremex.audioRouter;

import android.content.Context;
import android.media.AudioManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.twilio.audioswitch.AudioDevice;
import com.twilio.audioswitch.AudioSwitch;

import java.util.List;

import javax.annotation.Nullable;

import kotlin.Unit;

public class AudioRouter extends ReactContextBaseJavaModule {
    private static final String DEVICE_TYPE_BUILD_IN_SPEAKER = "BUILD_IN_SPEAKER";
    private static final String DEVICE_TYPE_BUILD_IN_EARPIECE = "BUILD_IN_EARPIECE";
    private static final String DEVICE_TYPE_WIRED_HEADPHONES = "WIRED_HEADPHONES";
    private static final String DEVICE_TYPE_BLUETOOTH_HEADPHONES = "BLUETOOTH_HEADPHONES";

    private AudioSwitch audioSwitch;
    /**
     * Static, so every instance shares one context, and each new construction overwrites it; the
     * AudioManager methods and sendEvent read it from here.
     */
    private static ReactApplicationContext reactContext;
    /**
     * Set by setupAudioChangeListener and cleared by deactivate; only the change listener checks
     * it, so deactivate stops automatic rerouting.
     */
    private Boolean enabledRouting = false;
    /**
     * The device the user last picked by name in setDevice; null until then, which lets the
     * listener and setDefaultDevice pick a device by priority instead.
     */
    private AudioDevice selectedAudioDevice;

    AudioRouter(ReactApplicationContext context) {
        super(context);
        reactContext = context;
        audioSwitch = new AudioSwitch(reactContext);
    }

    @Override
    public String getName() {
        return "AudioRouter";
    }

    private void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Picks one device in this order: the remembered device if it is still available, then
     * Bluetooth headset, wired headset, speakerphone, earpiece. For example, with [Earpiece,
     * Speakerphone, WiredHeadset] and no remembered device, the wired headset is chosen. activate
     * runs only when no device matches any of these checks.
     */
    private void prioritySetDevice(List<? extends AudioDevice> availableAudioDevices, AudioDevice prioritySelectedDevice){
        if(prioritySelectedDevice != null){
            for (AudioDevice device: availableAudioDevices) {
                if(prioritySelectedDevice.equals(device)){
                    audioSwitch.selectDevice(device);
                    return;
                }
            }
        }

        for (AudioDevice device: availableAudioDevices) {
            if(device instanceof AudioDevice.BluetoothHeadset){
                audioSwitch.selectDevice(device);
                return;
            }
        }

        for (AudioDevice device: availableAudioDevices) {
            if(device instanceof AudioDevice.WiredHeadset){
                audioSwitch.selectDevice(device);
                return;
            }
        }

        for (AudioDevice device: availableAudioDevices) {
            if(device instanceof AudioDevice.Speakerphone){
                audioSwitch.selectDevice(device);
                return;
            }
        }

        for (AudioDevice device : availableAudioDevices) {
            if(device instanceof AudioDevice.Earpiece){
                audioSwitch.selectDevice(device);
                return;
            }
        }
        activate();
    }


    @ReactMethod
    public void setupAudioChangeListener(){
        enabledRouting = true;

         try {
            // The callback receives the current device list and the selected device; the event is
            // emitted before any rerouting, so JavaScript sees the state as AudioSwitch reported
            // it.
            audioSwitch.start((availableAudioDevices, audioDevice) -> {
                WritableMap params = Arguments.createMap();

                params.putMap("selectedDevice",mapDeviceInfo(audioDevice));
                params.putArray("audioDevices", mapDevicesInfos(availableAudioDevices));

                AudioDevice.Earpiece earpiece = new AudioDevice.Earpiece();

                sendEvent(reactContext, "AudioRouter_onAudioDeviceChange", params);
                // Reroutes only when the switch fell back to the earpiece or the user never picked
                // a device. For example, if the user picked a speakerphone and the switch reports
                // the earpiece, the speakerphone is selected again while it is still listed.
                if(enabledRouting && (earpiece.equals(audioDevice) || selectedAudioDevice == null)){
                   prioritySetDevice(availableAudioDevices, selectedAudioDevice);
                }
                return Unit.INSTANCE;
            });
        }
        catch (Error error){
            // An Error from start is swallowed here, so JavaScript gets no signal, and
            // enabledRouting has already been set to true.
            return;
        }
    }

    @ReactMethod
    public void stop() {
        audioSwitch.stop();
    }

    @ReactMethod
    public void getOutputDevices(Promise promise) {
        try{
            // Resolves with an array of productName/deviceType maps in the order AudioSwitch lists
            // the devices; an empty list resolves to an empty array.
            promise.resolve(mapDevicesInfos(audioSwitch.getAvailableAudioDevices()));
        }
        catch (ClassCastException e){
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getSelectedAudioDevice(Promise promise) {
        try{
            promise.resolve(mapDeviceInfo(audioSwitch.getSelectedAudioDevice()));
        }
        catch (ClassCastException e){
            promise.reject(e);
        }
    }

    @ReactMethod
    public void setDefaultDevice() {
        List<AudioDevice> audioDevices = audioSwitch.getAvailableAudioDevices();
        AudioDevice selectedDevice = audioSwitch.getSelectedAudioDevice();
        AudioDevice.Earpiece earpiece = new AudioDevice.Earpiece();

        // Unlike the listener, this runs even after deactivate has cleared enabledRouting; with no
        // selected device (switch not started, or no device) there is nothing to route.
        if(selectedDevice != null && (selectedDevice.equals(earpiece) || selectedAudioDevice == null)){
            prioritySetDevice(audioDevices, selectedAudioDevice);
        }

    }

    @ReactMethod
    public void activate() {
        try{
            // Errors thrown by AudioSwitch are swallowed, so a failed activation is silent to
            // JavaScript.
            if(audioSwitch != null){
                audioSwitch.activate();
            }
        }
        catch(Error ignored){}
    }

    @ReactMethod
    public void deactivate() {
        enabledRouting = false;
        try{
            if(audioSwitch != null) {
                audioSwitch.deactivate();
            }
        }
        catch(Error ignored){}
    }

    /**
     * Matches on the device name and takes the first match; if no name matches, neither the
     * remembered device nor the routing changes.
     */
    @ReactMethod
    public void setDevice(String deviceName) {
        List<AudioDevice> devices = audioSwitch.getAvailableAudioDevices();
        for (AudioDevice device : devices) {
           if(device.getName().equals(deviceName)){
               selectedAudioDevice = device;
               audioSwitch.selectDevice(device);
               break;
           }
        }
    }

    /**
     * Builds the array by mapping each device through mapDeviceInfo, so it carries the same two
     * keys per device.
     */
    private WritableArray mapDevicesInfos(List<? extends AudioDevice> devices){
        WritableArray deviceInfos = Arguments.createArray();
        for(int i = 0; i < devices.size(); i++){
            deviceInfos.pushMap(mapDeviceInfo(devices.get(i)));
        }

        return deviceInfos;
    }

    /**
     * Returns productName and deviceType; a null device (none selected) maps to null.
     */
    private WritableMap mapDeviceInfo(AudioDevice device){
        if(device == null){
            return null;
        }
        WritableMap deviceInfo = Arguments.createMap();

            deviceInfo.putString("productName", device.getName());
            deviceInfo.putString("deviceType", getDeviceType(device));

        return deviceInfo;
    }

    @ReactMethod
    public String getDeviceType(AudioDevice device){
        if(device instanceof  AudioDevice.BluetoothHeadset){
            return DEVICE_TYPE_BLUETOOTH_HEADPHONES;
        }
        if(device instanceof  AudioDevice.WiredHeadset){
            return DEVICE_TYPE_WIRED_HEADPHONES;
        }
        if(device instanceof  AudioDevice.Earpiece){
            return DEVICE_TYPE_BUILD_IN_EARPIECE;
        }
        // Speakerphone and any other device type
        return DEVICE_TYPE_BUILD_IN_SPEAKER;
    }

    @ReactMethod
    public void setSpeaker(Boolean speakerOn, Promise promise) {
        try {
            AudioManager aManager = (AudioManager) reactContext.getSystemService(Context.AUDIO_SERVICE);
            aManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            aManager.stopBluetoothSco();
            aManager.setBluetoothScoOn(false);
            aManager.setSpeakerphoneOn(speakerOn);
            promise.resolve(true);
        } catch (ClassCastException e) {
            promise.reject(e);
        }
    }
    @ReactMethod
    public void setWiredDevice(Promise promise) {
        try {
            AudioManager aManager = (AudioManager) reactContext.getSystemService(Context.AUDIO_SERVICE);
            aManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            aManager.stopBluetoothSco();
            aManager.setBluetoothScoOn(false);
            aManager.setSpeakerphoneOn(false);
            promise.resolve(true);
        } catch (ClassCastException e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void setBluetoothDevice(Promise promise) {
        try {
            AudioManager aManager = (AudioManager) reactContext.getSystemService(Context.AUDIO_SERVICE);
            aManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            aManager.startBluetoothSco();
            aManager.setBluetoothScoOn(true);
            promise.resolve(true);
        } catch (ClassCastException e) {
            promise.reject(e);
        }
    }
}
