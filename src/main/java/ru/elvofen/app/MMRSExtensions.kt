/*
 * Gathers extension helpers for an Android app: blocking HTTP downloads and JSON requests, parsing
 * of scanned QR text into ids, company ids and a cloud number, link and contact validation,
 * screen-to-viewport math for the AR view, and management of per-order folders under
 * filesDir/orders. Order folders are named by getIDDirectoryURL as "id" plus a ten-digit
 * zero-padded number, and readAllModelsOnDisc finds them again by parsing those names with
 * getIntPartOfQR. State is shared through GarreTixController.sharedInstance (viewport and share
 * context), MyApp.self and the default shared preferences (saved ints and the device id). The view
 * helpers reorder children, render a view to a bitmap, log the parent chain and wire the footer
 * menu; the file helpers write a bitmap and share it.
 */
package ru.elvofen.app

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.net.UrlQuerySanitizer
import android.os.Build
import android.preference.PreferenceManager
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import cn.garretix.samples.helloarvideo.GarreTixController
import cn.garretix.samples.helloarvideo.GLView

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Pattern

import kotlin.random.Random

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json

import ru.elvofen.app.gallery.GalleryActivity
import ru.elvofen.app.ticket.RequestActivity

/**
 * Blocking download: onResponse runs first, because reading responseCode already sends the
 * request, and then the body is streamed to savedTo in 64 KB chunks. Any exception, including one
 * thrown from a callback, goes to onError when it is given and is rethrown otherwise.
 */
fun String.getRequestExpectedFile(
    savedTo: File,
    onSuccess: ((length: Long) -> Unit)?,
    onProgress: ((accamulated: Int, total: Int) -> Unit)?,
    onResponse: ((code: Int, headers: Map<String, List<String>>) -> Unit)?,
    onError: ((errorMessage: String) -> Unit)?
) {
    try {

        val url = URL(this)
        val connection = url.openConnection() as HttpURLConnection

        onResponse?.invoke(connection.responseCode, connection.headerFields)

        // contentLength is -1 when the server sends no length, so the total is clamped to at least
        // 1, and onProgress then reports a total of 1.
        val size = Math.max(1, connection.contentLength)
        // Creates any missing parent folders so the FileOutputStream can open a file in a folder
        // that does not exist yet.
        savedTo.parentFile.mkdirs()
        var sizeAccamulated = 0
        FileOutputStream(savedTo).use { output ->
            val buffer = ByteArray(65536)
            connection.inputStream.buffered(buffer.size).use { input ->
                while (true) {
                    val byteCount = input.read(buffer)
                    if (byteCount < 0) break
                    output.write(buffer, 0, byteCount)
                    sizeAccamulated += byteCount
                    onProgress?.invoke(sizeAccamulated, size)
                }
            }
        }

        onSuccess?.invoke(sizeAccamulated.toLong())
    } catch (e: Exception) {
        if (onError != null) {
            onError.invoke(e.localizedMessage + "\n" + e.stackTrace + " " + e.toString())
        } else {
            throw e //re-throw
        }
    }
}

/**
 * Runs a plain GET and decodes the whole body as UTF-8, and `use` closes the reader. As with any
 * HttpURLConnection, an error status makes inputStream throw.
 */
fun String.getRequestExpectedText(): String {
    val url = URL(this)
    val connection = url.openConnection() as HttpURLConnection
    val inputStream = connection.inputStream
    val reader = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8))
    return reader.use { it.readText() }
}

/**
 * Request headers have to be set before inputStream is read, because that read opens the
 * connection. ignoreUnknownKeys lets the response carry fields that the target type does not
 * declare.
 */
fun <T> String.getRequestExpectedObject(type: DeserializationStrategy<T>,
                                        headers: List<Pair<String, String>>? = null
): T {

    val url = URL(this)
    val connection = url.openConnection() as HttpURLConnection
    if (headers != null) {
        for (i in headers) {
            connection.setRequestProperty(i.first, i.second)
        }
    }
    val inputStream = connection.inputStream
    val reader = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8))
    return Json { ignoreUnknownKeys = true }.decodeFromString(type, reader.use { it.readText() })
}

/**
 * With a null or empty body the request is sent as a POST with no payload. The writer has no
 * charset argument, so it uses the platform default charset.
 */
fun <T> String.postRequestExpectedObject(
    responceLike: DeserializationStrategy<T>,
    requestBody: String?
): T {
    val url = URL(this)
    val connection = url.openConnection() as HttpURLConnection
    connection.requestMethod = "POST"

    if (!requestBody.isNullOrEmpty()) {
        // Android's HttpURLConnection sends a POST body without this; the JDK's refuses it.
        connection.doOutput = true
        val outputStream = connection.outputStream
        val writer = OutputStreamWriter(outputStream)
        writer.write(requestBody)
        writer.close()
    }

    val inputStream = connection.inputStream
    val reader = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8))
    return Json { ignoreUnknownKeys = true }.decodeFromString(responceLike, reader.use { it.readText() })
}

/**
 * Collects all bytes first and decodes them once at the end, so a multibyte UTF-8 character split
 * across two 1 KB reads still decodes correctly. The stream is left open for the caller to close.
 */
fun InputStream.toText(): String {
    val baos = ByteArrayOutputStream()
    var c = 0
    val buf = ByteArray(1024)

    while (c != -1) {
        c = this.read(buf)
        if (c != -1) {
            baos.write(buf, 0, c)
        }
    }

    return baos.toString("UTF-8")
}

fun String.md5(): String {
    val md = MessageDigest.getInstance("MD5")
    // Signum 1 keeps the digest positive. toString(16) drops leading zeros, so padStart restores
    // the full 32 hex digits.
    return BigInteger(1, md.digest(toByteArray())).toString(16).padStart(32, '0')
}

/**
 * Removes every "id" from the input and then prefixes one, so "id5" and "5" both become "id5". The
 * sum of the bytes picks a start position within the MD5 hex, and three characters are taken from
 * there, wrapping at 32. Example: "id5" gives bytes 105+100+53=258, and 258 % 32 = 2, so hex
 * characters 2, 3 and 4 are used.
 */
fun String.getSign(): String {
    var str = "id${this.replace("id", "")}"
    var csum = 0
    str.toByteArray().forEach {
        csum += it
    }
    val start = csum % 32
    return "${str.md5()[(start + 0) % 32]}${str.md5()[(start + 1) % 32]}${str.md5()[(start + 2) % 32]}"
}

/**
 * Keeps only the text after the last "=", then removes empty path segments. Example: "a=/12//34/"
 * becomes "12/34".
 */
fun String.getUsefullPartOfQR(): String {
    var input = if (this.contains("=")) {
        this.split("=").last()
    } else {
        this
    }

    var parts = input.split("/")
    val filtered = parts.filter { it != "" }
    parts.dropLast(3)
    return filtered.joinToString("/")
}

/**
 * Accepts only exactly three non-empty segments, and the first one must be an integer. Example:
 * "q=7/abc/1" gives 7. Any other shape or a non-numeric first segment gives -1.
 */
fun String.readCompanyIdFromQR(): Int {
    val parts = this.getUsefullPartOfQR().split("/")
    if (parts.size != 3) return -1
    return try {
        parts[0].toInt()
    } catch (e: NumberFormatException) {
        -1
    }
}


/**
 * Removes every "id", keeps what follows the last "/", then keeps what precedes the first "_".
 * Example: "orders/id0000000042_x" gives "0000000042".
 */
fun String.getIdFromQR(): String {
    var out = this
    if (out.contains("id")) {
        out = out.replace("id", "")
    }

    if (out.contains("/")) {
        out = out.split("/").last()
    }

    if (out.contains("_")) {
        out = out.split("_").first()
    }

    return out
}

fun String.getCloudPartOfQR(): Int {
    val sanitizer = UrlQuerySanitizer()
    sanitizer.setAllowUnregisteredParamaters(true)
    // Text with no scheme is treated as a bare query string and appended to a placeholder URL so
    // the sanitizer can parse it. Example: "cloud=3&x=1" gives 3.
    sanitizer.parseUrl(if (this.contains("://")) this else "https://dummy.com/?$this")
    val cloud = sanitizer.getValue("cloud") ?: ""
    // A missing, empty or non-numeric cloud gives 0.
    return if (cloud.isEmpty()) {
        0
    } else {
        cloud.toIntOrNull() ?: 0
    }
}

/**
 * Uses the same trimming steps as getIdFromQR and then parses an integer. Example: "id0000000042"
 * gives 42. Text that cannot be parsed gives -1.
 */
fun String.getIntPartOfQR(): Int {
    var out = this
    if (out.contains("id")) {
        out = out.replace("id", "")
    }

    if (out.contains("/")) {
        out = out.split("/").last()
    }

    if (out.contains("_")) {
        out = out.split("_").first()
    }

    return try {
        out.toInt()
    } catch (e: Exception) {
        -1
    }
}

/**
 * The trimmed text must be an optional "+" followed by 7 to 50 digits, spaces, parentheses, dots
 * or dashes, and it must also hold at least 10 digits. Example: "+7 (912) 345-67-89" has 11 digits
 * and passes, while "123-45-67" fits the pattern but has only 7 digits.
 */
fun String.isPhone(): Boolean {
    val pattern = Pattern.compile("[\\+]?[() 0-9.-]{7,50}")
    if (!pattern.matcher(this.trim()).matches()) {
        return false
    }
    var count = 0
    for (c in 0..this.length - 1) {
        if (Character.isDigit(this[c])) {
            count++
        }
    }
    return count > 9
}

fun String.isPhoneStrict(): Boolean {
    return Patterns.PHONE.matcher(this.trim()).matches()
}

fun String.isEmail(): Boolean {
    return Patterns.EMAIL_ADDRESS.matcher(this.trim()).matches()
}

fun String.convertToEmailLink(): String {
    if (this.isBlank()) return this
    return if (this.startsWith("mailto:")) this else "mailto:" + this
}

/**
 * Keeps only "+" and digits. Example: "+7 (912) 345" becomes "tel:+7912345". Blank input is
 * returned unchanged.
 */
fun String.convertToPhoneLink(): String {
    if (this.isBlank()) return this
    return "tel:" + this.filter { "+0123456789".contains(it) }
}

fun String.convertToHtmlLink(): String {
    if (this.isBlank()) return this
    return if (this.startsWith("http://") || this.startsWith("https://")) {
        this
    } else {
        "http://" + this
    }
}

/**
 * Any "://" counts as a scheme already present. Unlike convertToHtmlLink, only the empty string is
 * returned unchanged, not whitespace.
 */
fun String.httpsFix(): String {
    if (this.isEmpty()) return this
    return if (this.contains("://")) {
        this
    } else {
        "https://${this}"
    }
}

fun String.httpFix(): String {
    if (this.isEmpty()) return this
    return if (this.contains("://")) {
        this
    } else {
        "http://${this}"
    }
}

/**
 * Empty text is only logged. If no installed app handles the VIEW intent, a long toast is shown
 * instead of throwing.
 */
fun String.openLink(context: Context) {
    if (this.isEmpty()) {
        Log.w("openlink", "Fail to open link: \"$this\"")
        return
    }
    try {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(this)
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(
            context,
            context.getString(R.string.ActivityNotFoundException),
            Toast.LENGTH_LONG
        ).show()
    }
}


/**
 * Divides by the system display density, which turns pixels into dp. Example: at density 2.0,
 * 100.dp is 50 and 100.px is 200. Both round toward zero.
 */
val Int.dp: Int
    get() = (this / Resources.getSystem().displayMetrics.density).toInt()

val Int.px: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Clamps the value into [a, b]. An empty or inverted range returns a. Example: 5.crop(0, 3) is 3,
 * and 5.crop(4, 2) is 4.
 */
fun Int.crop(a: Int, b: Int): Int {
    if (a >= b) return a
    return Math.max(a, Math.min(this, b))
}

fun Float.crop(a: Float, b: Float): Float {
    return Math.max(a, Math.min(this, b))
}

/**
 * With a controller present, returns the ratio of the GL view width to the viewport width and
 * ignores the receiver. Without one, the receiver is the fallback.
 */
fun Float.viewportToUIXK(): Float {
    val camera = GarreTixController.sharedInstance
    if (camera != null) {
        return GLView.width / camera.viewport.data[2].toFloat()
    } else {
        return this
    }

}

fun Float.viewportToUIYK(): Float {
    val camera = GarreTixController.sharedInstance
    if (camera != null) {
        return GLView.height / camera.viewport.data[3].toFloat()
    } else {
        return this
    }
}

/**
 * Maps a screen x to a -1..1 range around the view centre and scales it by the viewport ratio.
 * Example: with width 1000, x=750 gives (750-500)/500 = 0.5 times the ratio, or 0.5 when there is
 * no controller.
 */
fun Float.viewportX(): Float {
    return 1.0f.viewportToUIXK() * (this - GLView.width * 0.5f) / (GLView.width * 0.5f)
}

fun Float.viewportY(): Float {
    // The minus applies to the result of the call, not to the literal, so y is flipped and up is
    // positive. Example: with height 800, y=200 gives -(200-400)/400 = 0.5.
    return -1.0f.viewportToUIYK() * (this - GLView.height * 0.5f) / (GLView.height * 0.5f)
}

fun Context.isConnectedToNetwork(): Boolean {
    val connectivityManager =
        this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
    // A missing active network counts as disconnected.
    return activeNetwork?.isConnected == true
}

fun Activity.hideKeyboard() {
    val imm = getSystemService(Activity.INPUT_METHOD_SERVICE)
            as? InputMethodManager

    if (this.currentFocus != null) {
        // The window token is read before focus is cleared, because currentFocus becomes null once
        // focus is gone.
        val windowToken = this.currentFocus.windowToken
        this.currentFocus.clearFocus()
        imm?.hideSoftInputFromWindow(windowToken, 0)
    }
}

fun Context.getRootDir(): String {
    return this.filesDir.canonicalPath
}

fun Context.getIDDirectoryURL(idInt: Int): String {
    // Pads the id with zeros to ten digits. Example: 42 gives ".../orders/id0000000042".
    val id = "%010d".format(idInt)
    return File(this.filesDir, "orders/id${id}").canonicalPath
}

fun Context.toast(message: CharSequence) =
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

fun Context.toastLong(message: CharSequence) =
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()

fun Context.readAllModelsOnDisc(): ArrayList<IndexModel> {
    var out: ArrayList<IndexModel?> = ArrayList<IndexModel?>()
    val fileRootDir = File(this.filesDir, "orders")
    // Keeps only subfolders whose name parses to a non-negative id. If the orders folder does not
    // exist, list returns null and the result is empty.
    fileRootDir.list { dir, name ->
        File(dir, name).isDirectory &&
                name.getIntPartOfQR() >= 0
    }?.forEach {
        var mode: IndexModel? = null
        val modelFile = File(this.filesDir, "orders/" + it + "/index.json").canonicalPath
        val qrFile = File(this.filesDir, "orders/" + it + "/qr.txt").canonicalPath
        var qr = ""
        try {
            qr = File(qrFile).readText(Charsets.UTF_8)
        } catch (e: Exception) {
            print("no qr.txt file")
            qr = ""
        }
        // A missing qr.txt means a cloud of 0. Otherwise the cloud is read from the saved QR text.
        var cloud = if (qr.isEmpty()) 0 else qr.getCloudPartOfQR()
        try {
            mode = Model.parseFile(modelFile)
            mode.meta.cloud = cloud
        } catch (e: Exception) {
            // a model that cannot be read is left out of the result
        }
        out.add(mode)
    }
    // Folders whose index.json failed to parse were added as null and are dropped here.
    return ArrayList<IndexModel>(out.filterNotNull())
}

/**
 * On a parse failure an alert with the error text is shown and null is returned, so callers have
 * to handle a missing model.
 */
fun Context.readDataFromIDDirectory(id: Int): IndexModel? {
    val idRoot = File(this.getIDDirectoryURL(id), "index.json").canonicalPath
    return try {
        Model.parseFile(idRoot)
    } catch (e: Exception) {
        var alert = AlertController(this)
        alert.displayAlert(
            alert.context.getString(R.string.json_parce_error),
            e.getLocalizedMessage(), true, null, 10.0
        )
        null
    }
}

/**
 * Adds up the sizes of all media items and collects their distinct types in ascending order.
 * Example: types 2, 1, 2 give [1, 2]. The cloud comes from the scanned text, not from the stored
 * model.
 */
fun IndexModel.getStatParamsQR(text: String): Map<String, Any?> {
    val id = this.meta.id.getIntPartOfQR()
    val cloud = text.getCloudPartOfQR()
    val mediaTypes = mutableListOf<Int>()
    var totalSize = 0
    this.mediaTable?.forEach {
        totalSize += it.size
        if (!mediaTypes.contains(it.type)) {
            mediaTypes.add(it.type)
        }
    }
    mediaTypes.sort()
    return mapOf(
        "cloud" to cloud,
        "id" to id,
        "companyId" to this.meta.companyId,
        "category" to this.meta.category,
        "hash" to this.hash,
        "totalMarkers" to (this.arMap?.size ?: 0),
        "totalSize" to totalSize,
        "mediaTypes" to mediaTypes,
        "device" to Build.MODEL
    )
}

fun IndexModel.getStatParamsMarker(arMapIndex: Int): Map<String, Any?> {
    val id = this.meta.id.getIntPartOfQR()
    // Rebuilds a "cloud=N" query string so the stored value goes through the same parser, which
    // turns a non-numeric value into 0.
    val cloud = "cloud=${this.meta.cloud}".getCloudPartOfQR()
    // media item shown by the first content entry of the marker
    val media = this.mediaTable?.get(this.arMap!![arMapIndex].mediaContent[0])
    return mutableMapOf(
        "cloud" to cloud,
        "id" to id,
        "companyId" to this.meta.companyId,
        "category" to this.meta.category,
        "hash" to this.hash,
        "totalMarkers" to (this.arMap?.size ?: 0),
        "totalSize" to 0,
        "mediaType" to (media?.type ?: 0),
        "markerNumber" to arMapIndex + 1,
        "device" to Build.MODEL
    )
}

/**
 * The alert appears only when deletion throws. deleteRecursively signals a partial failure by
 * returning false without throwing, and that result is passed through.
 */
fun Context.deleteID(id: Int, silent: Boolean = false): Boolean {
    val idRoot = this.getIDDirectoryURL(id)
    try {
        return File(idRoot).deleteRecursively()
    } catch (e: Exception) {
        if (!silent) {
            var alert = AlertController(this)
            alert.displayAlert(
                alert.context.getString(R.string.delete_directory_error),
                e.getLocalizedMessage(), true, null, 10.0
            )
        }
        return false
    }
}

fun Date.getFormattedForDeviceId(): String {
    val sdf = SimpleDateFormat("yyyy.MM.dd-HH:mm:ss")
    return sdf.format(this)
}

/**
 * Produces text such as "v1.2b34". If the package cannot be found, it returns an empty string.
 */
fun Context.getVersionAndBuildNumber() : String{
    return try {
        val version = packageManager.getPackageInfo(packageName, 0);
        "v${version.versionName}b${version.versionCode}"
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }
}

/**
 * Stores the value under the given name in the default shared preferences. commit writes
 * synchronously. Nothing happens while MyApp.self is null.
 */
fun Int.saveVar(name: String) {
    val app = MyApp.self
    if (app != null) {
        app.applicationContext?.let {
            var sp = PreferenceManager.getDefaultSharedPreferences(it)
            var editor = sp.edit()
            editor.putInt(name, this)
            editor.commit()
        }
    }
}

/**
 * The receiver serves as the default. Example: 0.loadVar("x") returns 0 when "x" was never saved
 * or the app is not set.
 */
fun Int.loadVar(name: String): Int {
    var returnVar: Int = this
    val app = MyApp.self
    if (app != null) {
        app.applicationContext?.let {
            var sp = PreferenceManager.getDefaultSharedPreferences(it)
            returnVar = sp.getInt(name, returnVar)
        }
    }
    return returnVar
}

/**
 * "0" marks an id that was never generated. The first call builds
 * "{ManufacturerModel}_[version]_[timestamp]" and saves it, and later calls return the saved value
 * unchanged.
 */
fun Context.getDeviceId(): String {
    var deviceIdStorageName = "deviceId"
    var sp = PreferenceManager.getDefaultSharedPreferences(this)
    var deviceId = sp.getString(deviceIdStorageName, "0")
    if (deviceId!! == "0") {
        var deviceIdTest = "[${Date().getFormattedForDeviceId()}]"
        val manufactor = "{${Build.MANUFACTURER}${Build.MODEL}}"
        var versionBuild = "[${this.getVersionAndBuildNumber()}]"
        // version codes
        deviceIdTest = "$manufactor" + "_" + versionBuild + "_" + deviceIdTest
        var editor = sp.edit()
        editor.putString(deviceIdStorageName, deviceIdTest)
        editor.commit()
        deviceId = deviceIdTest
    }
    return deviceId
}

/**
 * Detaches every child and adds them back with this view first. Index 0 is drawn first, so the
 * view ends up behind its siblings while the others keep their relative order.
 */
fun View.sendToBack() {
    val root = this.parent as? ViewGroup
    root?.apply {
        val childCount = root.childCount
        val childs = mutableListOf<View?>()

        for (i in 0 until childCount) {
            childs.add(getChildAt(i))
        }

        childs.remove(this@sendToBack)

        removeAllViews()

        addView(this@sendToBack)
        for (i in childs) {
            addView(i)
        }

        root.invalidate()
    }
}

/**
 * Starts a background thread that logs this view's parent chain once a second. Each line shows a
 * child count and the child hash codes in hex. The random suffix tells apart several traces
 * started with the same id.
 */
fun View.traceHierarchy(id: Int) {
    val tid = "thread[${id}]_${Random.nextInt(100,999)}"
    Thread {
        while(true) {
            Thread.sleep(1000)
            try {
                var view: View = this
                var level = 1
                var line = ""
                // The walk stops at the first parent that is not a View, such as the window root,
                // or after 99 levels.
                while (view.parent != null &&
                    view.parent is View &&
                    level < 100
                ) {
                    if (view is ViewGroup) {
                        line += "childCount = ${view.childCount} "
                        line += "$view" + " ["
                        for (i in 0..view.childCount - 1) {
                            var child = view.getChildAt(i)
                            if (i == 0) {
                                line += "(" + (if (child == null) "null" else child.hashCode()
                                    .toString(16)) + ")"
                            } else {
                                line += if (child == null) ",(null)" else ", (" + child.hashCode()
                                    .toString(16) + ")"
                            }
                        }
                        line += "]\n"
                    } else {
                        line += "childCount = 0 "
                        line += "$view\n"
                    }

                    view = view.parent as View
                    level++
                }
                Log.i(
                    "trace-hierarchy",
                    "------" + tid + "----------\n" +
                            line +
                            "-----------------------"
                )
            } catch (e: Exception) {
                Log.i(
                    "trace-hierarchy",
                    "------" + tid + "----------\n" +
                            e.localizedMessage +
                            "-----------------------"
                )
            }
        }
    }.start()
}

/**
 * Writes the bitmap into the app files folder under the given name and opens the share chooser for
 * it. Nothing happens without a controller context, and errors are only logged.
 */
fun Bitmap.share(
    title: String,
    mime: String = "application/octet-stream",
    file: String = "test.png",
    format : Bitmap.CompressFormat = Bitmap.CompressFormat.PNG,
    quality: Int = 100
) {

    var context = GarreTixController.sharedInstance.ct
    if (context == null) {
        return
    }
    try {

        File(context.getRootDir(), file)
            .writeBitmap(this, format, quality)
            .share(title, mime)
    } catch (e: Exception) {
        Log.w("share", "Bitmap.share fail with error ${e.localizedMessage}")
    }
}


/**
 * Returns the same file so a call to share can be chained after it.
 */
fun File.writeBitmap(bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int): File {

    FileOutputStream(this).use { out ->
        bitmap.compress(format, quality, out)
        out.flush()
    }
    return this
}

/**
 * FileProvider throws when the authority is not registered or the file lies outside its configured
 * paths, and that error is caught and logged. The read grant lets the receiving app open the
 * content URI.
 */
fun File.share(title: String, mime: String = "application/octet-stream"): File {

    try {
        val path = this.path
        var context = GarreTixController.sharedInstance.ct
        if (context == null) {
            return this
        }
        //Create a new Intent to send messages
        val uri = FileProvider.getUriForFile(context, "ru.elvofen.app.provider", File(path))
        val sharingIntent = Intent();
        sharingIntent.action = Intent.ACTION_SEND
        //Attach the urls
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri)
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        //Set the mime type
        if (mime.length > 0) {
            sharingIntent.type = mime
        }
        //Start the intent activity for chooser
        context.startActivity(Intent.createChooser(sharingIntent, title))
    } catch (e: Exception) {
        Log.w("share", "File.share fail with error ${e.localizedMessage}")
    }
    return this
}

/**
 * Each item that is not excluded gets a click handler that opens its screen, and missing views are
 * skipped. An excluded gallery or contacts item is tinted and recolours the footer instead. If
 * both are excluded, the contacts colour wins because it is applied last.
 */
fun Activity.initUIFooter(unnecessaryMenuItems: Array<Menu>) {

    if (!unnecessaryMenuItems.contains(Menu.GALLERY)) {
        val gallery = this.findViewById<View>(R.id.gallery_bt)
        gallery?.setOnClickListener {
            val intent = Intent(this, GalleryActivity::class.java)
            startActivity(intent)
        }
    } else {
        val galleryIcon = this.findViewById<ImageView>(R.id.galleryMenuIcon)
        galleryIcon?.setColorFilter(
            ContextCompat.getColor(this, R.color.main_color)
        )

        val footerPlashka = this.findViewById<View>(R.id.footerPlashka)
        footerPlashka?.setBackgroundColor(ContextCompat.getColor(this, R.color.white_100))
    }

    if (!unnecessaryMenuItems.contains(Menu.CAMERA)) {
        val camera = this.findViewById<View>(R.id.catalog_bt)
        camera?.setOnClickListener {
            val intent = Intent(this, BurgerActivity::class.java)
            // CLEAR_TOP reuses an existing instance of that activity in the task and closes the
            // activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent)
        }
    }

    if (!unnecessaryMenuItems.contains(Menu.CONTACTS)) {
        val contacts = this.findViewById<View>(R.id.contacts_bt)
        contacts?.setOnClickListener {
            val intent = Intent(this, ContactsActivity::class.java)
            startActivity(intent)
        }
    } else {
        val contactsIcon = this.findViewById<ImageView>(R.id.contactsMenuIcon)
        contactsIcon?.setColorFilter(ContextCompat.getColor(this, R.color.main_color))

        val footerPlashka = this.findViewById<View>(R.id.footerPlashka)
        footerPlashka?.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.white_70
            )
        )
    }

    if (!unnecessaryMenuItems.contains(Menu.REQUEST)) {
        val request = this.findViewById<View>(R.id.request_bt)
        request?.setOnClickListener {
            val intent = Intent(this, RequestActivity::class.java)
            startActivity(intent)
        }
    }
}

/**
 * Measuring with UNSPECIFIED lets the view take its own preferred size whatever its parent is. It
 * is then laid out at the origin and drawn. A view that measures to zero width or height makes
 * createBitmap throw.
 */
fun View.convertToBitmap(): Bitmap {
    measure(
        View.MeasureSpec.makeMeasureSpec(
            0,
            View.MeasureSpec.UNSPECIFIED
        ),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    )
    layout(0, 0, measuredWidth, measuredHeight)

    val bitmap = Bitmap.createBitmap(
        measuredWidth, measuredHeight,
        Bitmap.Config.ARGB_8888
    )

    // try to erase background
    bitmap.eraseColor(Color.TRANSPARENT)

    val canvas = Canvas(bitmap)
    draw(canvas)
    return bitmap
}
