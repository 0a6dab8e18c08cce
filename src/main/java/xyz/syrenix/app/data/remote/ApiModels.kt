package xyz.syrenix.app.data.remote

/** API JSON may send 0/1, true/false, or string "1"/"true". */
fun Any?.toFlexibleBool(): Boolean = when (this) {
    is Boolean -> this
    is Number -> toInt() != 0
    is String -> this == "1" || this.equals("true", ignoreCase = true)
    else -> false
}
