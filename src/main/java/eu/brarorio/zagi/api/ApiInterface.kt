/*
 * Declares the Retrofit endpoints the app calls, each returning a Call that does nothing until the
 * caller enqueues or executes it. Nine are POSTs with JSON bodies: a TokenBody fetches lists of
 * records, while the update, create and otkucaj bodies send changes and expect no parsed reply
 * (Call<Void>). Only vrsta_mjerenja is a GET, taking its id from the URL path.
 */
package eu.brarorio.zagi.api

import eu.brarorio.zagi.api.response.NalogBody
import eu.brarorio.zagi.api.response.NalogOtkucajBody
import eu.brarorio.zagi.api.response.NalogUpdateBody
import eu.brarorio.zagi.api.response.OdlazakBody
import eu.brarorio.zagi.api.response.OdlazakCreateBody
import eu.brarorio.zagi.api.response.OdlazakUpdateBody
import eu.brarorio.zagi.api.response.SignInBody
import eu.brarorio.zagi.api.response.TokenBody
import eu.brarorio.zagi.api.response.UserBody
import eu.brarorio.zagi.api.response.VrstaMjerenjaBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * This interface defines the various API methods that can be utilised.
 * All methods make use of Retrofit's call syntax to define HTTP
 * requests, their expected inputs and their expected output type.
 * */
interface ApiInterface {

    /**
     * Returns the raw ResponseBody, so the caller reads and closes the body itself instead of
     * getting a parsed object.
     */
    @POST("users")
    @Headers("Content-Type:application/json")
    fun registerUser(@Body info: UserBody): Call<ResponseBody>

    @POST("prijava")
    @Headers("Content-Type:application/json")
    fun signin(@Body info: SignInBody): Call<List<UserBody>>

    @POST("nalog")
    @Headers("Content-Type:application/json")
    fun nalog(@Body info: TokenBody): Call<List<NalogBody>>

    @POST("nalog/update")
    @Headers("Content-Type:application/json")
    fun spremi_nalog(@Body info: NalogUpdateBody): Call<Void>

    @POST("nalog/otkucaj")
    @Headers("Content-Type:application/json")
    fun otkucaj_nalog(@Body info: NalogOtkucajBody): Call<Void>

    /**
     * The id string is URL-encoded and put in place of {id}; the Content-Type header is sent even
     * though this GET has no body.
     */
    @GET("vrstamjerenja/{id}")
    @Headers("Content-Type:application/json")
    fun vrsta_mjerenja(@Path("id") id: String): Call<List<VrstaMjerenjaBody>>

    @POST("odlazak") // Vrati sve odlaske
    @Headers("Content-Type:application/json")
    fun odlazak(@Body info: TokenBody): Call<List<OdlazakBody>> // Vraca listu odlazaka

    /**
     * Shares the TokenBody input and OdlazakBody list result with odlazak; only the path differs.
     */
    @POST("odlazak/finished") // Vrati zavrsene odlaske
    @Headers("Content-Type:application/json")
    fun odlazak_zavrseni(@Body info: TokenBody): Call<List<OdlazakBody>> // Vraca listu odlazaka

    @POST("odlazak/create")
    @Headers("Content-Type:application/json")
    fun novi_odlazak(@Body info: OdlazakCreateBody): Call<Void>

    @POST("odlazak/update")
    @Headers("Content-Type:application/json")
    fun spremi_odlazak(@Body info: OdlazakUpdateBody): Call<Void>

}
