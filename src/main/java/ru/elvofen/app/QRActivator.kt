/*
 * Turns a scanned QR text into activated AR content. onQRDetected filters calls and moves onto the
 * controller activity's UI thread. qrDetected parses the id, company and cloud index, checks the
 * in-memory activated list and the on-disk cache, and then loads the cache offline, shows an
 * alert, or starts QrDetectedRunnable on a new thread. activate fetches the remote index.json and
 * compares its hash with the cached one; it then either loads local data or rewrites index.json
 * and downloads media files or a zip before loadQR registers markers. qrProcessing, lastQR and
 * pendingQRs are shared state: alert close actions and a finished load call popPendingQR, which
 * clears the busy flag or starts the next queued code. The remaining methods keep the last and all
 * activated codes in SharedPreferences.
 */
package ru.elvofen.app

import android.app.Activity
import android.content.Context
import android.util.Log
import cn.garretix.ImageTracker
import cn.garretix.samples.helloarvideo.GarreTixController
import com.yandex.metrica.YandexMetrica
import kotlinx.serialization.json.Json
import ru.elvofen.app.ddd.Extractor3D
import java.io.File
import java.net.URLEncoder
import kotlin.random.Random

/*

Активатор принимает на вход ссылку или просто текст и:
    1) Принимает решение стоит ли вообще это использовать
    2) Вытаскивает ид компании чтобы понять его ли это формат qr-кодов
    3) Вытаскивает id qr-кода
    4) Проверяет не активировался ли уже этот qr-код
    5) Проверяет есть ли этот qr-код в кэше. Если интернета нет и qr есть в кэше, то активируем
    6) Если интернет-соединение либо если данных нет в кэше, то скачиваем индекс и сравниваем _хэши_ с кэшем. Если хэши отличаются - показываем версию с интернета.
    7) Если интернет-соединения нет и в кэше ничего - сообщаем об ошибке


*/

class QRActivator(internal var context: Context): GarreTixController.QRtListener {

    /**
     * DEBUG adds a "debug/" segment to every remote URL built below and appends the id to progress
     * titles. remoteQRs is one list shared by all instances, which popPendingQR drains into the
     * instance's own pendingQRs.
     */
    companion object {
        var DEBUG = false
        var remoteQRs:ArrayList<String> = arrayListOf()
    }

    /**
     * Codes waiting to be activated one by one.
     */
    var pendingQRs: MutableSet<String>? = mutableSetOf()

    /**
     * Set in qrDetected once a code passes the id and already-activated checks. While it is true,
     * onQRDetected drops new detections. It is cleared only in popPendingQR, when nothing but
     * lastQR is left pending.
     */
    var qrProcessing = false        // сейчас идет обработка QR

    /**
     * содержит список уже активированных qr
     */
    var activatedQRs: ArrayList<Int> = ArrayList<Int>()
    /**
     * Holds the code being handled. Close actions and loadQR pass it to popPendingQR so it leaves
     * the queue, and loadQR saves it to qr.txt when it is a link.
     */
    var lastQR = ""

    /**
     * Decides whether loadQR shows the success alert. popPendingQR sets it to false before it
     * replays a queued code, so batch activations stay silent, and each completed loadQR sets it
     * back to true.
     */
    var wantsNotification = true

    /**
     * При каждом обнаружении QR-кода
     */
    override fun onQRDetected(text: String) {

        Log.w("deep", "qrdetected $text")
        val activity = context as Activity

        // qrDetected может быть вызван без root-контроллера
        if (GarreTixController.sharedInstance == null) return

        // The controller's own activity replaces the stored context here, so all later alerts,
        // preferences and directory lookups use it.
        val controllerActivity = GarreTixController.sharedInstance.ct as Activity

        if (qrProcessing) return // идет обработка QR
        context = controllerActivity
        // qrDetected shows alerts and changes shared state, so it is posted to the UI thread
        // rather than run on the caller's thread.
        controllerActivity.runOnUiThread { qrDetected(text) }
    }

    /**
     * qrDetected skips ids that are still in activatedQRs, so removing an id lets the same code
     * activate again on its next detection.
     */
    fun deleteActivatedQR(id: Int) {
        if (activatedQRs.contains(id)) {
            activatedQRs.remove(id)
        }
    }

    /**
     * The order of checks matters: the id and already-activated rejections come before
     * qrProcessing is set, so they never mark the activator busy. The company check comes after
     * it, so it depends on popPendingQR to clear the flag. Example: company 26, id 15, no network
     * and no valid cache leads to the no-connection alert.
     */
    fun qrDetected(text: String) {

        // проверяем что говорится в qr-коде? Это ссылка или просто текст?
        val isSite = text.contains("://")

        // индекс облачного хранилища с данными qr-кода
        var cloudPresencePart = text.getCloudPartOfQR()

        // A negative result means the text carries no id, and the check below rejects it.
        val idPart = text.getIntPartOfQR()
        val companyPart = text.readCompanyIdFromQR()

        // qr код не из нашей пляски - в нем нет ид.
        if (idPart < 0) {
            // Even a rejected text is recorded and popped, so a queued copy is dropped and the
            // next pending code can start.
            lastQR = text
            GarreTixController.sharedInstance.previousQrText = ""
            popPendingQR(lastQR)
            return
        }

        // An already-activated code is dequeued quietly, with no alert.
        if(idPart in activatedQRs)
        {
            Log.w("arController", "$idPart allready activated ${activatedQRs.toString()}")
            lastQR = text
            popPendingQR(lastQR)
            return
        }

        qrProcessing = true
        lastQR = text

        // qr-код не нашего формата - id компании не из списка допустимых
        if(companyPart !in intArrayOf(3, 26, 28, 4192, SelfAppLink.COMPANY_ID))
        {
            GarreTixController.sharedInstance.previousQrText = ""
            popPendingQR(lastQR)
            return
        }

        // проверим есть ли интернет
        val haveInet = context.isConnectedToNetwork()

        // посмотрим в кэше
        val cacheIfFound = checkCache(idPart)


        // обнаружили QR-коды без кэша и если нет интернета
        if (!haveInet && cacheIfFound.isNullOrEmpty()) {

            AlertController(context).run {
                displayAlert(
                    context.getString(R.string.no_connection),
                    context.getString(R.string.please_turn_on_internet_and_try_again),
                    true
                ) {
                    GarreTixController.sharedInstance.previousQrText = ""
                    popPendingQR(lastQR)
                }
            }
        }
        // Последний сценарий: а если есть кэш, но нет интернета -
        else if(!haveInet && !cacheIfFound.isNullOrEmpty())
        {
            // Offline with a fully validated cache, the cached index is loaded directly and no
            // hash comparison takes place.
            loadQR(context.getIDDirectoryURL(idPart), wantsNotification)
        }
        else
        {
            // With a network connection, the blocking work runs on a separate thread. A missing
            // cache is passed on as an empty hash.
            Thread(QrDetectedRunnable(this, text, cacheIfFound ?: "", cloudPresencePart)).start()
        }
    }

    /**
     * Progress dialog created by downloadFiles or downloadArchive. Every error path and loadQR
     * dismiss it on the UI thread.
     */
    internal var customProgressBar: AlertController.CustomProgress? = null

    /**
     * Encodes the model as JSON with default values included, then builds a form body
     * data=<json>&key=<value>, with both parts URL-encoded as UTF-8. Example: JSON {"a":1} becomes
     * data=%7B%22a%22%3A1%7D.
     */
    internal fun prepareActivationRequestBody(messageModel: ModelRequestMessageActivation): String {

        val postData = Json { encodeDefaults = true }.encodeToString(ModelRequestMessageActivation.serializer(), messageModel)


        val encodedData = URLEncoder.encode("data", "UTF-8") + "=" + URLEncoder.encode(
            postData,
            "UTF-8"
        )
        val encodedKey = URLEncoder.encode("key", "UTF-8") + "=" + URLEncoder.encode(
            "YOUR_API_KEY",
            "UTF-8"
        )
        return "$encodedData&$encodedKey"
    }

    /**
     * Returns the cached index hash only when index.json parses and every media entry matches its
     * indexed size. Any missing file or size mismatch returns "", so a partial download is never
     * treated as a cache.
     */
    protected fun checkCache(forId: Int): String? {

        // Лежат ли данные в нужной папке? Если да - можно сравнить хэш с хэшем из интернета и решить, какие данные показать.
        val absolutePath = this.context.getIDDirectoryURL(forId)

        val absolutePathModelJSON = File(absolutePath, "index.json").canonicalPath

        val modelFromDisk = Model.tryParseFile(absolutePathModelJSON)
        val mediaTable = modelFromDisk?.mediaTable

        if(modelFromDisk == null || mediaTable == null)
            return ""
        else
        {
            // в случае фото нужно проверить заодно, что лежат файлы размера как в индексе.
            // проверить лежат-лежат и, если размер отличается от того, что в индексе - то вернуть "" и на том закончить
            for(i in mediaTable)
            {
                val absolutePathFileJSON = File(absolutePath, i.relativePath).canonicalPath
                // For 3D content, the text file named by Extractor3D.getOutputTxt holds a size as
                // a decimal integer, and either that record or the file itself can satisfy the
                // check. Example: indexed size 5000, file absent, record "5000" passes. The same
                // case with a record of "4000" returns "".
                if (i.type == MediaType.CONTENT_3D.value) {
                    val fileForSize = File(absolutePathFileJSON)
                    val dataFileURL = Extractor3D.getOutputTxt(absolutePathFileJSON)
                    val existsData = File(dataFileURL).exists()
                    val dataSize = if(existsData) File(dataFileURL).readText().toInt() else 0

                    if(!existsData && !fileForSize.exists())
                        return ""
                    else if(fileForSize.exists() && (File(absolutePathFileJSON).length() != i.size.toLong()))
                        return ""
                    else if(existsData && (dataSize != i.size))
                        return ""
                } else if(!File(absolutePathFileJSON).exists())
                    return ""
                else if(File(absolutePathFileJSON).length() != i.size.toLong())
                    return ""
            }
            // Reached only if every entry passed, so the caller can trust this hash to describe
            // complete files.
            return modelFromDisk.hash
        }

    }

    /**
     * Runs blocking network and file calls and posts all UI work through runOnUiThread.
     */
    internal fun activate(text: String, hash: String, cloudIndex: Int) {
        (context as Activity).runOnUiThread(LoadQRNoOpRunnable)

        // cloudIndex selects one of these two hosts, so it must be 0 or 1.
        val resourcesHosts = listOf(context.getString(R.string.storage_yandex), context.getString(R.string.storage_amazon))

        val indexURL = if(DEBUG) {
            // The random c value, from 1000000 to 9999999, makes each request URL different, so an
            // intermediate HTTP cache does not return a stale index.
            resourcesHosts[cloudIndex] + "debug/" + text.getUsefullPartOfQR() + "/index.json" + "?c=" + Random.nextInt(1000000, 10000000)
        } else  {
            resourcesHosts[cloudIndex] + text.getUsefullPartOfQR() + "/index.json" + "?c=" + Random.nextInt(1000000, 10000000)
        }

        var resultJSON = ""
        // Network failures and JSON decoding failures end in the same alert. Unknown keys are
        // ignored, so extra fields in the remote index do not break decoding.
        val jsonModel = try {

            resultJSON = indexURL.getRequestExpectedText()
            Json { ignoreUnknownKeys = true }.decodeFromString(IndexModel.serializer(), resultJSON)
        } catch (error: Exception) {
            (context as Activity).runOnUiThread { customProgressBar?.dialog?.dismiss() }
            AlertController(context).run {
                displayAlert(
                    context.getString(R.string.loading_error),
                    error.localizedMessage ?: error.toString(),
                    true) { GarreTixController.sharedInstance.previousQrText = ""; popPendingQR(lastQR) }
            }
            return
        }

        if (jsonModel.meta.disabled == true) {
            (context as Activity).runOnUiThread { customProgressBar?.dialog?.dismiss() }

            // The "not bought" alert is shown only if this code is still previousQrText.
            // Otherwise the code is just dropped from pending.
            if (lastQR == GarreTixController.sharedInstance.previousQrText ?: "") {
                AlertController(context).run {
                    displayAlert(
                        context.getString(R.string.the_photo_doesnt_bought),
                        context.getString(R.string.please_contact_your_photographer),
                        true) { GarreTixController.sharedInstance.previousQrText = ""; popPendingQR(lastQR) }
                }
            } else {
                GarreTixController.sharedInstance.previousQrText = ""
                popPendingQR(lastQR)
            }
            return
        }

        // Local data is stored under a directory keyed by the numeric id of the code.
        val dirURLString = context.getIDDirectoryURL(text.getIntPartOfQR())

        // A matching hash can only come from a cache that checkCache validated in full, so the
        // local files are used as they are.
        if (jsonModel.hash == hash) { //Да, данные в папке лежат нужные
            Log.w("arController", "use local data ${text.getIntPartOfQR()}")
            this.loadQR(dirURLString, wantsNotification)
        }

        else
        {
            Log.w("arController", "use web data ${text.getIntPartOfQR()} web hash: ${jsonModel.hash} local hash: $hash")

            val file = File(dirURLString, "index.json").canonicalPath

            // The load event is reported only when no directory exists yet for this id.
            if(!File(dirURLString).exists())
                YandexMetrica.reportEvent("QR_LOAD", jsonModel.getStatParamsQR(text))

            // The new index is written before any media download starts. If the download is
            // interrupted, checkCache later finds sizes that do not match this index and reports
            // no cache.
            try {
                File(file).parentFile.mkdirs()
                File(file).writeText(resultJSON)
            } catch (error: Exception) {
                (context as Activity).runOnUiThread { customProgressBar?.dialog?.dismiss() }
                AlertController(context).run {
                    displayAlert(
                        context.getString(R.string.write_file_error),
                        error.localizedMessage ?: error.toString() + "\n$file",
                        true) { GarreTixController.sharedInstance.previousQrText = ""; popPendingQR(lastQR) }
                }
                return
            }



            val category = jsonModel.meta.category
            // The listed categories are fetched file by file, and any other category is fetched as
            // a single zip archive.
            when (category) {
                CategoryType.PHOTO.value, CategoryType.CARD.value, CategoryType.CALENDAR_A3.value, CategoryType.CALENDAR_DESKTOP.value, CategoryType.CALENDAR_CIRCLE.value, CategoryType.FLAER.value -> {

                    // These categories need a mediaTable, and !! throws if the index lacks one.
                    val mediaTable = jsonModel.mediaTable!!

                    val uriList = ArrayList<String>(mediaTable.size)
                    val fileList = ArrayList<File>(mediaTable.size)
                    val sizeList = ArrayList<Int>(mediaTable.size)



                    // The remote layout mirrors the local one: each relativePath is appended both
                    // to the host plus code path and to the id directory.
                    var uriRewritePart = resourcesHosts[cloudIndex] + text.getUsefullPartOfQR()
                    if(DEBUG) {
                        uriRewritePart = resourcesHosts[cloudIndex] + "debug/" + text.getUsefullPartOfQR()
                    }

                    for (i in mediaTable) {
                        uriList.add(uriRewritePart + "/" + i.relativePath)
                        fileList.add(File(dirURLString, i.relativePath))
                        sizeList.add(i.size)
                    }

                    // кидаем файлы на особенную карточку
                    if(category == CategoryType.CARD.value)
                    {
                        // The avatar is fetched along with the media. Its size, 250000 when
                        // missing, is added to the expected byte total passed to the progress
                        // listener.
                        val avatarName = jsonModel.meta.data?.avatar ?: ""

                        if(avatarName != "") {
                            uriList.add(uriRewritePart + "/" + avatarName)
                            fileList.add(File(dirURLString, avatarName))
                            sizeList.add(jsonModel.meta.data?.avatarSize ?: 250000)
                        }
                    }
                    else if(category == CategoryType.FLAER.value )
                    {
                        // Each button image with a non-empty name is added, with 40000 as its
                        // expected size when none is given.
                        for(i in jsonModel.meta.data?.buttons ?: arrayOf()) {

                            val buttonCode = i?.image ?: ""
                            if(buttonCode != "") {
                                uriList.add(uriRewritePart + "/" + buttonCode)
                                fileList.add(File(dirURLString, buttonCode))
                                sizeList.add(i?.size ?: 40000)
                            }
                        }
                    }

                    // Every target, including avatar and button names taken from the index, must
                    // resolve inside the id directory. A name such as "../x" resolves outside it
                    // and stops the process before any download starts.
                    val outsideFile = fileList.firstOrNull { !isInsideDirectory(dirURLString, it) }
                    if (outsideFile != null) {
                        (context as Activity).runOnUiThread { customProgressBar?.dialog?.dismiss() }
                        AlertController(context).run {
                            displayAlert(
                                context.getString(R.string.write_file_error),
                                outsideFile.path,
                                true) { GarreTixController.sharedInstance.previousQrText = ""; popPendingQR(lastQR) }
                        }
                        return
                    }

                    downloadFiles(uriList, fileList, sizeList, text.getIntPartOfQR())
                }
                else -> {
                    // значит архив
                    val archiveFile = File(dirURLString, "data.zip")
                    // The archive path follows the same DEBUG rule as the index URL.
                    var archiveURL = resourcesHosts[cloudIndex] + text.getUsefullPartOfQR() + "/data.zip"
                    if(DEBUG) {
                        archiveURL = resourcesHosts[cloudIndex] + "debug/" + text.getUsefullPartOfQR() + "/data.zip"
                    }
                    downloadArchive(archiveURL, archiveFile, text.getIntPartOfQR())
                }
            }
        }
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. Adding the
     * separator stops a sibling from matching: with base /a/12, the file /a/123/x fails because
     * "/a/123/x" does not start with "/a/12/".
     */
    private fun isInsideDirectory(base: String, file: File): Boolean {
        val basePath = File(base).canonicalPath
        val filePath = file.canonicalPath
        return filePath == basePath || filePath.startsWith(basePath.trimEnd(File.separatorChar) + File.separator)
    }

    /**
     * The expected sizes are summed into one total, and a per-file received list starts at zero.
     * Example: sizes 100 and 300 give a total of 400. After the requests, any collected error
     * shows a combined alert; otherwise the id directory is loaded. An id of -1 skips loadQR.
     */
    private fun downloadFiles(from:ArrayList<String>, to:ArrayList<File>, expectedBytesList: ArrayList<Int>, id: Int = -1)
    {
        val alertController = AlertController(context)

        customProgressBar = if (DEBUG) alertController.displayCustomProgressAlert(alertController.context.getString(R.string.loading_photo) + " " + id, true, -1.0)
            else alertController.displayCustomProgressAlert(alertController.context.getString(R.string.loading_photo), true, -1.0)

        // Starts at the file count and is decremented by both the completion and the error
        // callbacks.
        var totalIncomplete = from.size
        val errors = ArrayList<String>(0)

        val receivedBytesList = ArrayList<Int>(expectedBytesList.size)
        for(i in 0 until  expectedBytesList.size)
            receivedBytesList.add(0)

        val totalExpectedBytes = expectedBytesList.sum()

        from.forEachIndexed { index, s ->
            val f = to[index]
            s.getRequestExpectedFile(f, { totalIncomplete-- }, FileProgressListener(index, this, to, totalIncomplete, receivedBytesList, totalExpectedBytes, errors), DownloadFilesHeadersCallback) { errors.add(it); totalIncomplete-- }
        }
        if (errors.size > 0) {
            (context as Activity).runOnUiThread { customProgressBar?.dialog?.dismiss() }
            AlertController(context).displayAlert(context.getString(R.string.load_errors_exist), errors.joinToString("\n"), true) { GarreTixController.sharedInstance.previousQrText = ""; popPendingQR(lastQR) }
        } else {
            if (id >= 0)
                loadQR(context.getIDDirectoryURL(id), wantsNotification)
        }
    }

    /**
     * Completion goes to ArchiveUnzipper with the archive file and the shared error list, and
     * failures go to ErrorCollector with that same list, so the check after the request sees
     * errors from both.
     */
    private fun downloadArchive(from:String, to:File, id: Int = -1)
    {
        val alertController = AlertController(context)

        customProgressBar = if (DEBUG)  alertController.displayCustomProgressAlert(alertController.context.getString(R.string.loading_photo) + " " + id, true, -1.0)
        else  alertController.displayCustomProgressAlert(alertController.context.getString(R.string.loading_photo), true, -1.0)

        var errors = ArrayList<String>(0)
        from.getRequestExpectedFile(to, ArchiveUnzipper(this, to, errors), DownloadProgressListener(this), ResponseHeadersListener, ErrorCollector(errors))

        if (errors.size > 0) {
            (context as Activity).runOnUiThread { customProgressBar?.dialog?.dismiss() }
            AlertController(context).displayAlert(context.getString(R.string.load_errors_exist), errors.joinToString("\n"), true) { GarreTixController.sharedInstance.previousQrText = ""; popPendingQR(lastQR) }
        } else {
            if (id >= 0)
                loadQR(context.getIDDirectoryURL(id), wantsNotification)
        }
    }

    /**
     * Uses parseFile, which throws, unlike tryParseFile in checkCache, so a broken index shows a
     * parse alert and ends processing.
     */
    fun loadQR(atPath: String, displaySuccess: Boolean = true) {
        val modelFilePath = File(atPath, "index.json").canonicalPath
        val modelFromDisk = try {
            Model.parseFile(modelFilePath)
        } catch (error: Exception) {
            (context as Activity).runOnUiThread { customProgressBar?.dialog?.dismiss() }
            AlertController(context).run {
                displayAlert(
                    context.getString(R.string.json_parce_error),
                    error.localizedMessage,
                    true, { GarreTixController.sharedInstance.previousQrText = ""; popPendingQR(lastQR) },
                    10.0
                )
            }
            return
        }

        // Only link texts are saved to qr.txt in the id directory; plain text is not kept.
        if(lastQR.contains("://"))
        {
            // if link, save link
            val QRFilePath = File(atPath, "qr.txt").canonicalPath
            try { File(QRFilePath).writeText(lastQR) }
            catch (e: Exception) { print(e.message) }
        }

        (context as Activity).runOnUiThread {

            customProgressBar?.dialog?.dismiss()

            // Activation finishes only when the controller and its trackers exist. Markers go to
            // the first tracker, cast to ImageTracker, and are built from files in atPath.
            if(GarreTixController.sharedInstance != null && GarreTixController.sharedInstance.trackers != null) {
                if (GarreTixController.sharedInstance.trackers.size > 0) {
                    val controller = IndexModelController(modelFromDisk, GarreTixController.sharedInstance.trackers[0] as ImageTracker, GarreTixController.sharedInstance)
                    controller.prepareMarkers(atPath)

                }

                // запомнить
                val id = modelFromDisk.meta.id.getIntPartOfQR()

                if(displaySuccess) {
                    AlertController(context).run {
                        displayCustomSuccessAlert(context.getString(R.string.photo_activated), false, 1.0, SuccessAlertCloseAction(this))
                    }
                }

                // The check keeps activatedQRs free of duplicates.
                if(!activatedQRs.contains(id))
                    activatedQRs.add(id)

                wantsNotification = true
                popPendingQR(lastQR)
            }
        }
    }

    /**
     * Example: pending {A, B} and lastQR A gives endProcessing false; A is removed and B is
     * replayed with notifications off. Later, pending {B} and lastQR B gives true, so the busy
     * flag clears and B is removed.
     */
    fun popPendingQR(lastQR: String?) {
        // Shared remoteQRs are drained in order into pendingQRs.
        while (QRActivator.remoteQRs.size > 0) {
            pendingQRs?.add(QRActivator.remoteQRs[0])
            QRActivator.remoteQRs.removeAt(0)
        }

        // Elvis binds tighter than && and ||, so this reads as ((contains ?: false) && size == 1)
        // || size == 0. Processing ends only when the set is empty or holds nothing but lastQR.
        val endProcessing = pendingQRs?.contains(lastQR) ?: false && pendingQRs?.size == 1 || pendingQRs?.size == 0
        Log.w("QRActivator", " onPopPendingQR lastQR: \"$lastQR\" endProcessing: $endProcessing, pendingQRs: ${pendingQRs.toString()}")

        if(endProcessing)
        {
            qrProcessing = false
            GarreTixController.sharedInstance.previousQrText = ""
        }

        // qrDetected runs synchronously here. A replayed code that is rejected calls popPendingQR
        // again, so rejected codes are drained recursively.
        if (pendingQRs?.isNotEmpty() == true) {
            if (lastQR != null) pendingQRs?.remove(lastQR)
            // The loop handles only the first element. With the initial LinkedHashSet, that is the
            // earliest code added.
            for (code in pendingQRs!!) {
                wantsNotification = false // during pendings qr's - disable notify
                qrDetected(code)
                break
            }
        }
    }

    fun readLastActivatedQRID(): Int {
        // The "label" preferences hold last_qr_id and last_qr, and the id reads as 0 when it was
        // never written.
        return context.getSharedPreferences("label", Context.MODE_PRIVATE).getInt("last_qr_id", 0)
    }

    fun readLastActivatedQRString(): String {
        return context.getSharedPreferences("label", Context.MODE_PRIVATE).getString("last_qr", "")
    }

    fun readAllActivatedQRStrings(): MutableSet<String> {
        // The "qrs" preferences hold the last_qrs set, and an empty set is returned when the key
        // is absent.
        return context.getSharedPreferences("qrs", Context.MODE_PRIVATE).getStringSet("last_qrs", mutableSetOf<String>())
    }

    /**
     * Values of 0 or less remove the key, so a later read returns the default 0. commit writes
     * synchronously.
     */
    fun writeLastActivatedQRID(value: Int) {

        val editor = context.getSharedPreferences("label", Context.MODE_PRIVATE).edit()
        if (value <= 0)
            editor.remove("last_qr_id").commit()
        else
            editor.putInt("last_qr_id", value).commit()
    }

    fun removeLastActivatedQRString() {

        val editor = context.getSharedPreferences("label", Context.MODE_PRIVATE).edit()
        editor.remove("last_qr").commit()
    }

    fun writeLastActivatedQRString(value: String) {

        val editor = context.getSharedPreferences("label", Context.MODE_PRIVATE).edit()
        editor.putString("last_qr", value).commit()
    }

    fun addActivatedQRToSet(value: String) {

        // копия, чтобы не менять набор, который вернули настройки
        val list = readAllActivatedQRStrings().toMutableSet()
        list.add(value)

        val editor = context.getSharedPreferences("qrs", Context.MODE_PRIVATE).edit()
        editor.putStringSet("last_qrs", list).commit()
    }

    fun removeActivatedQRFromSet(value: String) {

        // копия, чтобы не менять набор, который вернули настройки
        val list = readAllActivatedQRStrings().toMutableSet()
        list.remove(value)

        val editor = context.getSharedPreferences("qrs", Context.MODE_PRIVATE).edit()
        editor.putStringSet("last_qrs", list).commit()
    }

    /**
     * Removing the key makes readAllActivatedQRStrings return an empty set afterwards.
     */
    fun clearActivatedQRSet() {
        val editor = context.getSharedPreferences("qrs", Context.MODE_PRIVATE).edit()
        editor.remove("last_qrs").commit()
    }
}
