/*
 * Replacement for the app's API server, which can't be had here: a JDK HttpServer on loopback
 * (port 0) that keeps each user's data and answers the ApiService and AuthApiService calls from
 * it. Used by the tests and the start example.
 */
package com.alremex.apiserver

import com.alremex.appWidgets.data.api.entity.ApiRequest
import com.alremex.appWidgets.data.api.entity.ApiResponse
import com.alremex.appWidgets.data.api.entity.CalendarItem
import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ApiServer(private val clientId: String, private val clientSecret: String) : AutoCloseable {

    class User(var accessToken: String, var refreshToken: String) {
        /** Each meal as dated nutrients; a day's intake is the sum of its meals. */
        val meals = CopyOnWriteArrayList<ApiResponse.Nutrients>()
        val healthData = CopyOnWriteArrayList<ApiResponse.GetHealthData.HealthData>()
        val calendar = ConcurrentHashMap<String, List<CalendarItem>>()
        var goal: ApiResponse.NutritionGoal? = null
    }

    val users = ConcurrentHashMap<Int, User>()

    /** The path of every request received, in order. */
    val requests = CopyOnWriteArrayList<String>()

    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url: String
        get() = "http://${server.address.hostString}:${server.address.port}"

    init {
        route<ApiRequest.RefreshToken>("/oauth/refresh") { request ->
            val user = users[request.userId]?.takeIf {
                request.clientId == clientId && request.clientSecret == clientSecret &&
                    request.refreshToken == it.refreshToken
            } ?: throw Refused(401)
            user.accessToken = UUID.randomUUID().toString()
            user.refreshToken = UUID.randomUUID().toString()
            ApiResponse.RefreshToken(user.accessToken, user.refreshToken)
        }
        authorized<ApiRequest.GetCalendar>("/calendar/list", { it.userId }) { user, request ->
            ApiResponse.GetCalendar(
                user.calendar.filterKeys { it in request.startDate..request.endDate }.toSortedMap()
                    .map { (date, items) -> ApiResponse.GetCalendar.CalendarDay(date, items) }
            )
        }
        authorized<ApiRequest.GetHealthData>("/healthData/list", { it.userId }) { user, request ->
            ApiResponse.GetHealthData(user.healthData.filter { it.date in request.startDate..request.endDate })
        }
        authorized<ApiRequest.GetDailyNutrition>("/nutrition/daily/list", { it.userId }) { user, request ->
            ApiResponse.GetDailyNutrition(
                user.meals.filter { it.date!! in request.startDate..request.endDate }.groupBy { it.date }
                    .map { (date, meals) ->
                        ApiResponse.Nutrients(
                            date,
                            meals.sumOf { it.calories ?: 0.0 },
                            meals.sumOf { it.protein ?: 0.0 },
                            meals.sumOf { it.fat ?: 0.0 },
                            meals.sumOf { it.carbs ?: 0.0 }
                        )
                    }
            )
        }
        authorized<ApiRequest.GetNutritionGoal>("/nutrition/goal", { it.userId }) { user, _ -> user.goal }
        server.start()
    }

    /** Answers 401 unless the bearer token is the requested user's access token. */
    private inline fun <reified T> authorized(
        path: String,
        crossinline userId: (T) -> String,
        crossinline answer: (User, T) -> Any?
    ) = route<T>(path) { request ->
        val user = users[userId(request).toIntOrNull()]
        if (user == null || requestHeaders.getFirst("Authorization") != "Bearer ${user.accessToken}") {
            throw Refused(401)
        }
        answer(user, request)
    }

    private class Refused(val status: Int) : Exception()

    /** Answers with the JSON of what answer returns, 404 when it returns null. */
    private inline fun <reified T> route(path: String, crossinline answer: HttpExchange.(T) -> Any?) {
        server.createContext(path) { exchange ->
            requests.add(path)
            val body = try {
                val request = gson.fromJson(exchange.requestBody.reader(), T::class.java)
                gson.toJson(exchange.answer(request) ?: throw Refused(404)).toByteArray()
            } catch (e: Refused) {
                exchange.sendResponseHeaders(e.status, -1)
                exchange.close()
                return@createContext
            }
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.write(body)
            exchange.close()
        }
    }

    override fun close() = server.stop(0)
}
