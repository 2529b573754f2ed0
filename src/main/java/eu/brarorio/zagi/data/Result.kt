package eu.brarorio.zagi.data

/**
 * A generic class that holds either a successful value or an error.
 */
sealed class Result<out T> {

    /**
     * Success carries the value and Error the exception, and "when" over a Result needs no else
     * branch because the class is sealed.
     */
    data class Success<out T>(val data: T) : Result<T>()
    data class Error(val exception: Exception) : Result<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
        }
    }
}
