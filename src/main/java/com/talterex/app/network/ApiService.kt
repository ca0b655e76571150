/*
 * Declares the device endpoints as suspend calls resolved against ApiClient's base URL. activate
 * sends no token header, while sync and getDevicePortal each send one in x-device-token.
 */
package com.talterex.app.network

import com.talterex.app.network.models.ActivateRequest
import com.talterex.app.network.models.ActivateResponse
import com.talterex.app.network.models.DevicePortalResponse
import com.talterex.app.network.models.SyncRequest
import com.talterex.app.network.models.SyncResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface ApiService {
    /**
     * Returning Response means HTTP error codes do not throw, so callers must check isSuccessful
     * and the body.
     */
    @POST("devices/activate")
    suspend fun activate(@Body body: ActivateRequest): Response<ActivateResponse>

    /**
     * The token header is a required non-null String here.
     */
    @POST("devices/sync")
    suspend fun sync(
        @Header("x-device-token") deviceToken: String,
        @Body body: SyncRequest
    ): Response<SyncResponse>

    @GET("devices/me")
    suspend fun getDevicePortal(
        @Header("x-device-token") deviceToken: String
    ): Response<DevicePortalResponse>
}
