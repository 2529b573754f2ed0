/*
 * Application subclass that builds the shared Retrofit client for the backend and stores the
 * token, work order and departure in the "default" shared preferences. onCreate registers this
 * object as the instance returned by get() before setService runs, so the header interceptor can
 * reach the token when requests are sent. Nalog and odlazak are stored as Gson JSON strings under
 * their own keys and read back into their body types.
 */
package eu.brarorio.zagi.tools

import android.app.Application
import android.content.Context

import androidx.core.content.ContextCompat

import com.google.gson.Gson

import eu.brarorio.zagi.api.ApiInterface
import eu.brarorio.zagi.api.response.NalogBody
import eu.brarorio.zagi.api.response.OdlazakBody
import eu.brarorio.zagi.api.response.VrstaMjerenjaBody

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Base App.
 */
class App : Application() {

    var api: ApiInterface? = null
        private set

    /**
     * Joins each naziv with ", " and then cuts the trailing separator, so names "A" and "B" become
     * "A, B, " and then "A, B", and an empty list stays "".
     */
    fun mergeVrsteMjerenja(mjerenja: List<VrstaMjerenjaBody>): String {
        var vrati = ""
        for (mjerenje in mjerenja) {
            vrati += mjerenje.naziv + ", "
        }
        if (vrati.length > 2) {
            vrati = vrati.substring(0, vrati.length - 2)
        }
        return vrati
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        setService()
    }

    /**
     * Setting Service object
     */
    private fun setService() {
        val logging = HttpLoggingInterceptor()
        // Bodies carry the token, so only headers are logged, with the token header redacted.
        logging.level = HttpLoggingInterceptor.Level.HEADERS
        logging.redactHeader("token")

        // The lambda runs on every request, so it reads the token stored at that moment, and a
        // token saved after startup is sent without rebuilding the client.
        val httpClient = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request: okhttp3.Request.Builder = chain.request().newBuilder()
                    .addHeader("Accept", "application/json")
                request.addHeader("token", App.get().token!!)
                chain.proceed(request.build())
            }
        // Added after the header interceptor, so the logged request already carries the Accept and
        // token headers.
        httpClient.addInterceptor(logging)
        val retrofit = Retrofit.Builder()
            // The zagi.url system property points the app at another backend, such as the stand-in.
            .baseUrl(System.getProperty("zagi.url", BASE_URL))
            // Replies are handled on the main thread, where they show toasts and change views.
            .callbackExecutor(ContextCompat.getMainExecutor(this))
            .addConverterFactory(GsonConverterFactory.create())
            .client(httpClient.build())
            .build()

        api = retrofit.create(ApiInterface::class.java)

    }

    /**
     * Read from preferences on each access, and "-1" is returned when no token has been stored.
     */
    val token: String?
        get() {
            val sharedPref = getSharedPreferences(
                "default", Context.MODE_PRIVATE
            )
            return sharedPref.getString("token", "-1")
        }

    fun getNalog(): NalogBody {
        val sharedPref = getSharedPreferences(
            "default", Context.MODE_PRIVATE
        )
        return Gson().fromJson(sharedPref.getString("nalog", ""), NalogBody::class.java)
    }

    fun setNalog(nalogBody: NalogBody) {
        val sharedPref = getSharedPreferences(
            "default", Context.MODE_PRIVATE
        )
        val editor = sharedPref.edit()
        // Gson turns the whole object into one JSON string, which getNalog parses back into a
        // NalogBody.
        editor.putString("nalog", Gson().toJson(nalogBody))
        // commit writes synchronously, so a later read sees the new value.
        editor.commit()
    }

    fun getOdlazak(): OdlazakBody {
        val sharedPref = getSharedPreferences(
            "default", Context.MODE_PRIVATE
        )
        return Gson().fromJson(sharedPref.getString("odlazak", ""), OdlazakBody::class.java)
    }

    fun setOdlazak(odlazakBody: OdlazakBody) {
        val sharedPref = getSharedPreferences(
            "default", Context.MODE_PRIVATE
        )
        val editor = sharedPref.edit()
        editor.putString("odlazak", Gson().toJson(odlazakBody))
        editor.commit()
    }


    companion object {
        private var instance: App? = null
        private const val BASE_URL = "https://backend.example/api/"

        /**
         * Returns the instance that onCreate stored, and the method is synchronized so callers on
         * different threads don't check and assign the field at the same time.
         */
        @Synchronized
        fun get(): App {
            if (instance == null)
                instance = App()
            return instance!!
        }
    }
}
