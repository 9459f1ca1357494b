/*
 * Draws an augmented-reality business card as textured quads over a tracked marker, using Android
 * views as the source of both the pixels and the hit areas. configureView fills the interactive
 * layout from the card model and inflates one circle button per social link, tagging each with an
 * md5 of its zero-based index and link. bitmapFromView then rasterizes the layouts, pairs each
 * button's rectangle in the atlas layout with its rectangle in the interactive layout, and
 * attaches a GLTouchableQuad collider whose click action reads the socialLinks map. setupVertices,
 * setupVertexAttributes and performRendering all work from that one buttonRenderers array, and a
 * two-second effectValue animation scales the shader fade to reveal the card.
 */
package ru.elvofen.app.visitka

import android.animation.ObjectAnimator
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.opengl.GLES20
import android.os.Handler
import android.os.Looper
import android.provider.ContactsContract
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import cn.garretix.Matrix44F
import cn.garretix.Vec2F
import cn.garretix.samples.helloarvideo.GarreTixController
import cn.garretix.samples.helloarvideo.VideoRenderer
import com.yandex.metrica.YandexMetrica
import java.io.File
import java.nio.FloatBuffer
import java.util.Locale
import kotlin.math.absoluteValue
import ru.elvofen.app.IndexModel
import ru.elvofen.app.LayoutRenderer
import ru.elvofen.app.MyApp
import ru.elvofen.app.R
import ru.elvofen.app.VisitkaModel
import ru.elvofen.app.convertToEmailLink
import ru.elvofen.app.convertToHtmlLink
import ru.elvofen.app.convertToPhoneLink
import ru.elvofen.app.getIDDirectoryURL
import ru.elvofen.app.getIntPartOfQR
import ru.elvofen.app.getStatParamsMarker
import ru.elvofen.app.httpFix
import ru.elvofen.app.httpsFix
import ru.elvofen.app.md5
import ru.elvofen.app.openLink
import ru.elvofen.app.ddd.GLTouchableQuad

/**
 * Renders one card entry of the index model; subclasses can change the layouts, column count,
 * predicates and per-button builders through the open members.
 */
open class VisitkaRenderer(data: IndexModel, arMapIndex: Int): LayoutRenderer(data, arMapIndex) {
    /**
     * rectAtlas is where the button's pixels sit in the atlas texture, rectLayout is where it is
     * placed on the marker, both as fractions of their whole layout; setupVertices reads both and
     * hover dimming reads the collider.
     */
    class ButtonRenderer(
        val name: String,
        val rectAtlas: RectF,
        val rectLayout: RectF,
        val colider: GLTouchableQuad
    )

    /**
     * predicateKey becomes the renderer name and click key, predicate picks the entry for a link,
     * iconId is the drawable put into the inflated circle button, atlasId is the view in the atlas
     * layout whose pixels are drawn for it, and statName is handed to the click handler.
     */
    class ButtonPredicateData(
        val predicateKey: String,
        val predicate: ((String) -> Boolean)?,
        val iconId: Int,
        val atlasId: Int,
        val statName: String
    )

    /**
     * Its fade is multiplied by effectValue on every setupVertices call, so any video fades in
     * with the buttons.
     */
    var videoRenderer: VideoRenderer? = null
    /**
     * Four values adjusted in place by updateLayoutByView: the first two are offsets that get
     * added to, the last two are scales that get multiplied.
     */
    var videoLayout: FloatArray? = null
    /**
     * Order here is the order of quads in the vertex buffer; the size sets both the buffer length
     * and the draw count.
     */
    var buttonRenderers: Array<ButtonRenderer> = arrayOf()
    /**
     * Filled by initSocialLinks under the keys phone, phone_raw, email, email_raw, site, address
     * and addContact; absent fields are stored as empty strings, which the click actions treat as
     * "do nothing".
     */
    var socialLinks = HashMap<String,String>()
    /**
     * Null until initSocialPredicatesIfNeed builds it once; after that it is reused for every link
     * lookup.
     */
    var buttonPredicates: ArrayList<ButtonPredicateData>? = null
    /**
     * Location of the "dim" attribute; stays -1 until setupAttributeLocations runs.
     */
    protected open var gpuVertexDimVar: Int = -1
    /**
     * Number of social buttons per row used by placeButtons for its modulo arithmetic.
     */
    open fun getSocialColumns(): Int { return 4 }

    /**
     * Animated by showEffect through ObjectAnimator, which locates the setter from the string
     * "effectValue", so the property name and the animator string must stay in step; starts at 0,
     * so the card stays faded until the animation runs.
     */
    var effectValue: Float = 0.0f

    /**
     * Colliders are stopped before the array is dropped so clicks cannot reach a disposed
     * renderer; clearing touchables lets initCollidersIfNeed repopulate it when new buttons are
     * built.
     */
    override fun dispose() {
        super.dispose()
        buttonRenderers.forEach { it.colider.stopTouchListening() }
        buttonRenderers = arrayOf()
        touchables.clear()
        Log.w("collider", "dispose $this")
    }

    /**
     * Alpha blending is enabled only while the card is still fading in (fade below 1), so the
     * shader's alpha cut takes effect during the reveal.
     */
    override fun setupBlending() {
        super.setupBlending()
        if (fade < 1.0f) {
            GLES20.glEnable(GLES20.GL_BLEND)
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        }
    }

    /**
     * flow maps the object-space x to 0.5 - 0.5x, so x = 1 gives flow 0 and x = -1 gives flow 1;
     * the fragment shader compares it with fade to sweep the reveal across the card.
     */
    override var vertexShader: String = """uniform mat4 PTL;
attribute vec4 coord;
attribute vec2 texcoord;
attribute float dim;
varying vec2 vtexcoord;
varying float vdim;
varying float flow;

void main(void)
{
    vtexcoord = texcoord;
    vdim = dim;
    gl_Position = PTL*coord;
    flow = coord.x * -0.5 + 0.5;
}

"""

    /**
     * sign(sign(fade - flow) + 1) is 1 when fade >= flow and 0 otherwise, e.g. fade 0.5 keeps
     * fragments with flow up to 0.5; rgb is scaled by vdim (0.5 on a hovered button) and lifted by
     * 1.5 - 1.5*fade, so colour starts washed out at fade 0 and is untouched at fade 1.
     */
    override var fragmentShader: String = """#ifdef GL_ES
precision highp float;
#endif
varying vec2 vtexcoord;
varying float vdim;
varying float flow;
uniform sampler2D texture;
uniform float fade;

void main(void)
{
     vec4 c = texture2D(texture, vtexcoord);
     c.a = c.a * sign(sign(fade - flow) + 1.0);
     c.rgb *= vdim;
     c.rgb += (1.5 - fade * 1.5);
     gl_FragColor = c;
}

"""

    /**
     * The interactive layout supplies hit areas and placement; the atlas layout named below
     * supplies the texture pixels.
     */
    override fun getLayout(): Int {
        return R.layout.layout_visitka
    }

    override fun getLayoutAtlas(): Int {
        return R.layout.layout_visitka_atlas
    }

    /**
     * Only the avatar is filled in the atlas layout; all other atlas views are drawn exactly as
     * the layout file defines them.
     */
    override fun configureViewAtlas(view: View) {
        val group = view as? ViewGroup ?: return
        val context = MyApp.self?.applicationContext ?: return
        val visitka = data.meta.data ?: return

        configureAvatar(group, visitka, context)
    }

    /**
     * placeButtons must run here, before bitmapFromView, because addSocialButtonRenderers finds
     * the inflated social views by the tags placed on them now.
     */
    override fun configureView(view: View) {
        val group = view as? ViewGroup ?: return
        val context = MyApp.self?.applicationContext ?: return
        val visitka = data.meta.data ?: return
        configureMarkerViewport(group, visitka, context)
        configureVideoViewport(group, visitka, context)
        configureAvatar(group, visitka, context)
        initSocialLinks(visitka)
        placeButtons(group)
    }

    /**
     * Sizes the marker viewport width from the helper's result for the marker height dimension, so
     * later rectangles are measured against this box.
     */
    open fun configureMarkerViewport(view: ViewGroup, visitka: VisitkaModel, context: Context) {
        val viewport = view.findViewById<View>(R.id.markerViewport)
        val markerWidth = getMarkerViewportWidthInPixelsForHeight(R.dimen.vizitki_marker_height)
        val markerParams = viewport.layoutParams
        markerParams.width = markerWidth
        viewport.layoutParams = markerParams
    }

    /**
     * INVISIBLE keeps the video box in the measured layout so updateLayoutByView can read its
     * position, while GONE removes it when there is no video.
     */
    open fun configureVideoViewport(view: ViewGroup, visitka: VisitkaModel, context: Context) {
        val viewport = view.findViewById<View>(R.id.videoViewport)
        val markerWidth = getMarkerViewportWidthInPixelsForHeight(R.dimen.vizitki_marker_height)
        val markerParams = viewport.layoutParams
        markerParams.width = markerWidth
        viewport.layoutParams = markerParams
        viewport.visibility = if (isVideoExist) View.INVISIBLE else View.GONE
    }

    /**
     * A name or post of up to three space-separated words is shown one word per line, e.g. "A B"
     * becomes "A\nB"; with four or more words the text stays on one line. An empty value splits to
     * a single empty word, joins back to "", and hides the view.
     */
    open fun configureAvatar(view: ViewGroup, visitka: VisitkaModel, context: Context) {
        with(view.findViewById<TextView>(R.id.avatarName)) {
            val s = visitka.name ?: ""
            val sa = s.split(" ").toTypedArray()
            val name = if (sa.count() <= 3) sa.joinToString("\n") else s

            setText(name)
            visibility = if (name.isEmpty()) View.GONE else View.VISIBLE
        }
        with(view.findViewById<TextView>(R.id.avatarPost)) {
            val s = visitka.post ?: ""
            val sa = s.split(" ").toTypedArray()
            val post =  if (sa.count() <= 3) sa.joinToString("\n") else s

            setText(post)
            visibility = if (post.isEmpty()) View.GONE else View.VISIBLE
        }
        // Set only when an avatar file exists and decodes; it decides whether the initials are
        // shown instead.
        var avatarExists = false
        val avatar = visitka.avatar ?: ""
        if (avatar.isNotEmpty()) {
            // The avatar is looked up by file name inside the per-card directory derived from the
            // numeric part of the card's id.
            val avatarFile = File(context.getIDDirectoryURL(data.meta.id.getIntPartOfQR()), avatar)
            if (avatarFile.exists()) {
                val bitmap = BitmapFactory.decodeFile(avatarFile.canonicalPath)
                if (bitmap != null) {
                    val paint = Paint()
                    paint.setAntiAlias(true)


                    paint.setShader(
                        BitmapShader(
                            bitmap,
                            Shader.TileMode.CLAMP,
                            Shader.TileMode.CLAMP
                        )
                    )
                    // Crops the centred square and clips it to a circle: for a 400x300 bitmap
                    // minEdge is 300, the canvas shifts 50 pixels left, and the rect from 50 to
                    // 350 lands at 0..300 in the output, sampling source columns 50..350 through
                    // the shader.
                    val minEdge = Math.min(bitmap.width, bitmap.height)
                    val outputBitmap = Bitmap.createBitmap(minEdge, minEdge, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(outputBitmap)
                    canvas.translate(
                        -(bitmap.width - minEdge) / 2.0f,
                        -(bitmap.height - minEdge) / 2.0f
                    )

                    canvas.drawRoundRect(
                        RectF(
                            (bitmap.width - minEdge) / 2.0f,
                            (bitmap.height - minEdge) / 2.0f,
                            (bitmap.width - minEdge) / 2.0f + minEdge,
                            (bitmap.height - minEdge) / 2.0f + minEdge
                        ),
                        minEdge / 2.0f,
                        minEdge / 2.0f,
                        paint
                    )

                    with(view.findViewById<ImageView>(R.id.avatarImage)) {
                        setImageBitmap(outputBitmap)
                    }

                    // The source is no longer needed once drawn into the separate output bitmap.
                    bitmap.recycle()
                    avatarExists = true
                }
            }
        }
        // Initials are the first character of the first two words, upper-cased in the default
        // locale; trimming first keeps leading spaces from producing an empty first word, and a
        // doubled space between words leaves the second initial empty.
        with(view.findViewById<TextView>(R.id.avatarTextInitials)) {
            val s = visitka.name ?: ""
            val sa = s.trim().split(" ").toTypedArray()
            val ch1 = if (sa.count() > 0 && sa[0].count() > 0) sa[0][0].toString() else ""
            val ch2 = if (sa.count() > 1 && sa[1].count() > 0) sa[1][0].toString() else ""
            val ch = ch1.uppercase(Locale.getDefault()) + ch2.uppercase(Locale.getDefault())

            setText(ch)
            visibility = if (avatarExists) View.GONE else View.VISIBLE
        }
        // The whole avatar block is hidden only when both the name and the avatar file name are
        // null or blank.
        with(view.findViewById<View>(R.id.avatarContainer)) {
            visibility = if ((visitka.name.isNullOrBlank() || visitka.name.isNullOrEmpty())
                    && (visitka.avatar.isNullOrBlank() || visitka.avatar.isNullOrEmpty())
            ) View.GONE else View.VISIBLE
        }
    }
    override fun onTextureBitmapReady() {}
    /**
     * Makes the add-contact button visible whenever the app context and card data are available,
     * whichever contact fields are filled.
     */
    open fun configureAddContactButton(view: ViewGroup) {
        MyApp.self?.applicationContext ?: return
        val visitka = data.meta.data ?: return

        if(!visitka.phone.isNullOrEmpty()) {
        }
        view.findViewById<ViewGroup>(R.id.addContactButton)?.let {
            it.visibility = View.VISIBLE
        }
    }
    /**
     * Hides the fixed buttons whose fields are empty, then inflates a circle button for each
     * social link and spreads them into rows of getSocialColumns().
     */
    open fun placeButtons(view: ViewGroup) {
        val context = MyApp.self?.applicationContext ?: return
        val visitka = data.meta.data ?: return

        var noButtonEmail = visitka.email.isNullOrEmpty()
        var noButtonSite = visitka.site.isNullOrEmpty()
        var noButtonAddress = visitka.address.isNullOrEmpty()
        var noButtonPhone = visitka.phone.isNullOrEmpty()
        val socialsColumns = getSocialColumns()
        // nonameColumn ends as minus the number of missing fields among e-mail, site and address
        // (0 to -3); the phone is not counted.
        var nonameColumn = if (noButtonEmail) -1 else 0
        nonameColumn = if (noButtonSite) nonameColumn-1 else nonameColumn
        nonameColumn = if (noButtonAddress) nonameColumn-1 else nonameColumn
        // If there are more social links than free slots, the offset resets to 0 and every social
        // button goes into new rows; e.g. two missing fields and three links reset it, two missing
        // fields and two links keep -2.
        val isSocialButtonsTooFew = nonameColumn.absoluteValue < (visitka.social?.size ?: 0)
        nonameColumn = if (isSocialButtonsTooFew) 0 else nonameColumn

        val containerEmail = view.findViewById<LinearLayout>(R.id.emailContainer)
        val containerSocials = view.findViewById<LinearLayout>(R.id.socialsContainer)
        // a negative offset puts the first social buttons into the free slots of the e-mail row
        var container = if (nonameColumn < 0) containerEmail else null

        view.findViewById<ViewGroup>(R.id.emailButton)?.let {
            it.visibility = if (noButtonEmail) View.GONE else View.VISIBLE
        }

        view.findViewById<ViewGroup>(R.id.siteButton)?.let {
            it.visibility = if (noButtonSite) View.GONE else View.VISIBLE
        }

        view.findViewById<ViewGroup>(R.id.addresButton)?.let {
            it.visibility = if (noButtonAddress) View.GONE else View.VISIBLE
        }

        view.findViewById<ViewGroup>(R.id.phoneButton)?.let {
            it.visibility = if (noButtonPhone) View.GONE else View.VISIBLE
        }

        configureAddContactButton(view)

        var index = 0

        val inflater = LayoutInflater.from(context)
        visitka.social?.forEach { link ->
            index += 1
            // Kotlin's % keeps the sign, so with offset -2 and four columns the first two buttons
            // get columns -2 and -1 and stay in the e-mail row, and the third gets 0 and opens a
            // new row.
            val column = (nonameColumn+index-1) % socialsColumns
            val v = inflater.inflate(R.layout.layout_visitka_circle_button, null) as? FrameLayout
            // The tag must equal the one addSocialButtonRenderers computes; both use the
            // zero-based position, so index-1 here matches its counter starting at 0.
            v?.tag = linkAndIndexToTag(index-1, link)
            // Width and height both come from the same dimension, so each social button is square.
            val b = context.resources.getDimension(R.dimen.vizitki_size).toInt()
            val h = context.resources.getDimension(R.dimen.vizitki_size).toInt()
            val l = context.resources.getDimension(R.dimen.vizitki_space_buttons_h).toInt()
            val p = LinearLayout.LayoutParams(b, h)
            p.leftMargin = l
            v?.layoutParams = p
            v?.requestLayout()
            // Only iconActive carries the network drawable; the plain icon is kept invisible.
            v?.findViewById<ImageView>(R.id.icon)?.visibility = View.INVISIBLE
            v?.findViewById<ImageView>(R.id.iconActive)?.setImageDrawable(
                context.resources.getDrawable(
                    linkToIcon(link?.httpFix() ?: "")
                )
            )
            // Each column 0 starts a new horizontal row appended to the socials container;
            // clipChildren false lets the buttons draw past the row bounds.
            if (column == 0) {
                container = LinearLayout(context)
                container?.let {
                    it.orientation = LinearLayout.HORIZONTAL
                    it.clipChildren = false
                    val lp = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    val bs = context.resources.getDimension(R.dimen.vizitki_space_buttons_v).toInt()
                    lp.topMargin = bs
                    it.layoutParams = lp
                    containerSocials?.addView(it)
                }
            }
            container?.addView(v)
        }
    }

    /**
     * Including the position keeps tags distinct when the same link appears twice; a null index
     * counts as 0 and a null link as "".
     */
    open fun linkAndIndexToTag(index: Int?, link: String?): String {
        return "${index ?: 0}_${link ?: ""}".md5()
    }

    /**
     * Falls back to the generic icon when no predicate list exists.
     */
    open fun linkToIcon(link: String): Int {
        return linkToPredicate(link)?.iconId ?: R.drawable.viz_noname
    }

    open fun linkToPredicate(link: String): ButtonPredicateData? {
        initSocialPredicatesIfNeed()
        // first() throws when nothing matches. The trailing "noname" entry accepts every link, so
        // it must stay last. The predicates are checked in list order, so the earlier entry wins
        // when a link matches several.
        return buttonPredicates?.first { it.predicate?.invoke(link) == true }
    }

    /**
     * Built once and reused; subclasses overriding this must keep an always-matching entry at the
     * end for linkToPredicate to work.
     */
    open fun initSocialPredicatesIfNeed() {
        if(buttonPredicates != null) {
            return
        }
        buttonPredicates = ArrayList()
        with(buttonPredicates!!) {
            add(ButtonPredicateData("vk", VkPredicate, R.drawable.viz_vk, R.id.vkButton, "VK"))
            add(ButtonPredicateData("in", InstagramPredicate, R.drawable.viz_instagram, R.id.instagramButton, "INSTAGRAM"))
            add(ButtonPredicateData("fa", FacebookPredicate, R.drawable.viz_facebook, R.id.facebookButton, "FACEBOOK"))
            add(ButtonPredicateData("yo", YoutubePredicate, R.drawable.viz_youtube, R.id.youtubeButton, "YOUTUBE"))
            add(ButtonPredicateData("tw", TwitterPredicate, R.drawable.viz_twitter, R.id.twitterButton, "TWITTER"))
            add(ButtonPredicateData("wh", WhatsappPredicate, R.drawable.viz_whatsapp, R.id.whatsappButton, "WHATSAPP"))
            add(ButtonPredicateData("te", TelegramPredicate, R.drawable.viz_telegram, R.id.telegramButton, "TELEGRAM"))
            add(ButtonPredicateData("vi", ViberPredicate, R.drawable.viz_viber, R.id.viberButton, "VIBER"))
            add(ButtonPredicateData("od", OkPredicate, R.drawable.viz_odn, R.id.okButton, "ODNOKLASSNIKI"))
            add(ButtonPredicateData("li", LinkedinPredicate, R.drawable.viz_lin, R.id.linButton, "LINKEDIN"))
            add(ButtonPredicateData("noname", AlwaysTruePredicate, R.drawable.viz_noname, R.id.nonameButton, "NONAME"))
        }
    }

    /**
     * The converted phone, e-mail and site values are what the buttons open, while the raw phone
     * and e-mail are passed to the contact insert intent; the map is replaced as a whole on each
     * call.
     */
    open fun initSocialLinks(visitkaModel: VisitkaModel) {
        initSocialPredicatesIfNeed()
        val links = HashMap<String, String>()
        with(links) {
            put("phone", visitkaModel.phone?.convertToPhoneLink() ?: "")
            put("phone_raw", visitkaModel.phone ?: "")
            put("email", visitkaModel.email?.convertToEmailLink() ?: "")
            put("email_raw", visitkaModel.email ?: "")
            put("site", visitkaModel.site?.convertToHtmlLink() ?: "")
            put("address", visitkaModel.address ?: "")
            put("addContact", visitkaModel.phone?.convertToPhoneLink() ?: "")
        }
        socialLinks = links
    }

    /**
     * After the base class rasterizes the layout, buttons are built and the reveal starts only if
     * an atlas view exists; anything that is not a ViewGroup yields null.
     */
    override fun bitmapFromView(view: View, bm: Bitmap?): Bitmap? {
        (view as? ViewGroup)?.let {
            val v = super.bitmapFromView(it, bm)
            getViewAtlas()?.let { va ->
                initButtonRenderers(it, va)
                showEffect()
            }
            return v
        }
        return null
    }

    /**
     * Posted to the main looper because ObjectAnimator needs a Looper thread; with one value it
     * animates from the current effectValue to 1.0 over 2000 ms.
     */
    fun showEffect() {
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            val anim = ObjectAnimator.ofFloat(this, "effectValue", 1.0f)
            anim.duration = 2000
            anim.start()
        }
    }
    /**
     * For example "PHONE" gives "VISITKA_PHONE_CLICK".
     */
    open fun getStatName(value: String): String {
        return "VISITKA_${value}_CLICK"
    }
    /**
     * The avatar is drawn as a quad but its collider has no click action, is never started and is
     * not raycast-visible, so it is never dimmed as hovered.
     */
    open fun getAvatarButtonRenderer(viewLayout: ViewGroup, viewAtlas: ViewGroup, markerViewPort: ViewGroup): ButtonRenderer {
        val atlasView = viewAtlas.findViewById<View>(R.id.avatarContainer)
        val layoutView = viewLayout.findViewById<View>(R.id.avatarContainer)
        val rectAtlas = getViewUV(atlasView, viewAtlas)
        val rectLayout = getViewUV(layoutView, viewLayout)
        val quadLayout = getViewLayout(layoutView, markerViewPort)

        val colider = GLTouchableQuad(quadLayout)
        colider.isRaycastVisible = false

        return ButtonRenderer("avatarContainer", rectAtlas, rectLayout, colider)
    }

    /**
     * UV rectangles come from the button's shadow child while the collider quad covers the whole
     * button relative to the marker viewport; a button hidden by placeButtons keeps a collider but
     * is not raycast-visible.
     */
    open fun getPhoneButtonRenderer(viewLayout: ViewGroup, viewAtlas: ViewGroup, markerViewPort: ViewGroup): ButtonRenderer {
        val atlasView = viewAtlas.findViewById<View>(R.id.phoneButton) as ViewGroup
        val layoutView = viewLayout.findViewById<View>(R.id.phoneButton) as ViewGroup
        val atlasShadow = atlasView.findViewById<View>(R.id.buttonShadow)
        val rectAtlas = getViewUV(atlasShadow, viewAtlas)
        val layoutShadow = layoutView.findViewById<View>(R.id.buttonShadow)
        val rectLayout = getViewUV(layoutShadow, viewLayout)
        val quadLayout = getViewLayout(layoutView, markerViewPort)

        val colider = GLTouchableQuad(quadLayout)
        colider.clickAction = {
            Log.w("collider", "phoneButton is Clicked")
            val link = socialLinks["phone"] ?: ""
            if(link.isNotEmpty()) {
                val statParams = data.getStatParamsMarker(0)
                YandexMetrica.reportEvent(getStatName("PHONE"), statParams)
                link.openLink(GarreTixController.sharedInstance.ct)
            }
        }
        colider.isRaycastVisible = layoutView.visibility != View.GONE
        colider.startTouchListening()

        return ButtonRenderer("phoneButton", rectAtlas, rectLayout, colider)
    }

    /**
     * Adds the converted site link as a Website row with TYPE_PROFILE; nothing is added when the
     * site is empty.
     */
    open fun addSiteToCustomFields(customFields: ArrayList<ContentValues>) {
        val site = socialLinks["site"]
        if(!site.isNullOrEmpty()) {
            val siteRow = ContentValues()
            siteRow.put(
                ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE
            )
            siteRow.put(
                ContactsContract.CommonDataKinds.Website.URL,
                site
            )
            siteRow.put(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_PROFILE)
            customFields.add(siteRow)
        }
    }

    /**
     * Puts the address into a row with the Website MIME type and URL column, TYPE_PROFILE, and
     * adds nothing when it is empty.
     */
    open fun addAddressToCustomFields(customFields: ArrayList<ContentValues>) {
        val address = socialLinks["address"]
        if(!address.isNullOrEmpty()) {
            val adressRow = ContentValues()
            adressRow.put(
                ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE
            )
            adressRow.put(
                ContactsContract.CommonDataKinds.Website.URL,
                address
            )
            adressRow.put(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_PROFILE)
            customFields.add(adressRow)
        }
    }

    /**
     * Each non-empty social link, after httpFix, becomes a Website row of TYPE_WORK with DATA5 set
     * to -1; the !! holds because the loop range is empty when the list is null.
     */
    open fun addSocialsToCustomFields(customFields: ArrayList<ContentValues>) {
        data.meta.data?.let {
            for (i in it.social?.indices ?: IntRange.EMPTY) {
                val url = it.social!![i]?.httpFix() ?: ""
                if (url.isNotEmpty()) {
                    val socialLinkRow = ContentValues()
                    socialLinkRow.put(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE
                    )
                    socialLinkRow.put(
                        ContactsContract.CommonDataKinds.Website.URL,
                        url
                    )
                    socialLinkRow.put(
                        ContactsContract.CommonDataKinds.Website.TYPE,
                        ContactsContract.CommonDataKinds.Website.TYPE_WORK
                    )
                    socialLinkRow.put(
                        ContactsContract.Data.DATA5,
                        -1
                    )
                    customFields.add(socialLinkRow)
                }
            }
        }
    }

    /**
     * The raw file bytes are stored as the contact photo; the empty-name check matters because
     * File(dir, "") points at the directory itself, which exists.
     */
    open fun addAvatarToCustomFields(customFields: ArrayList<ContentValues>, viewLayout: ViewGroup) {
        val avatarView = viewLayout.findViewById<ImageView>(R.id.avatarImage)
        @Suppress("UNUSED_VARIABLE", "UNUSED")
        val avatarBitmap = (avatarView.drawable as? BitmapDrawable)?.bitmap
        val avatarFileName = data.meta.data?.avatar ?: ""
        val avatarFile = File(GarreTixController.sharedInstance.ct.getIDDirectoryURL(data.meta.id.getIntPartOfQR()), avatarFileName)
        if (avatarFileName.isNotEmpty() && avatarFile.exists()) {
            val imageRow = ContentValues()
            imageRow.put(
                ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
            )
            imageRow.put(
                ContactsContract.CommonDataKinds.Photo.PHOTO,
                avatarFile.readBytes()
            )
            customFields.add(imageRow)
        }
    }

    /**
     * Name and post are read when the renderer is built, so a later change to the card data does
     * not reach the intent.
     */
    open fun getAddContactButtonRenderer(viewLayout: ViewGroup, viewAtlas: ViewGroup, markerViewPort: ViewGroup): ButtonRenderer {
        val atlasView = viewAtlas.findViewById<View>(R.id.addContactButton)
        val layoutView = viewLayout.findViewById<View>(R.id.addContactButton)
        val name = data.meta.data?.name ?: ""
        val post = data.meta.data?.post ?: ""
        val atlasShadow = (atlasView as ViewGroup).findViewById<View>(R.id.buttonShadow)
        val rectAtlas = getViewUV(atlasShadow, viewAtlas)
        val layoutShadow = (layoutView as ViewGroup).findViewById<View>(R.id.buttonShadow)
        val rectLayout = getViewUV(layoutShadow, viewLayout)
        val quadLayout = getViewLayout(layoutView, markerViewPort)

        val colider = GLTouchableQuad(quadLayout)
        colider.clickAction = {
            Log.w("collider", "addContactButton is Clicked")
            val link = "+"
            if(link.isNotEmpty()) {
                val statParams = data.getStatParamsMarker(0)
                YandexMetrica.reportEvent(getStatName("ADDCONTACT"), statParams)
                // ACTION_INSERT with the raw-contact type opens the system contact editor
                // prefilled from the extras; the custom rows go in as site, address, socials and
                // photo, in that order.
                val intent = Intent(Intent.ACTION_INSERT)
                intent.type = ContactsContract.RawContacts.CONTENT_TYPE
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL,socialLinks["email_raw"])
                intent.putExtra(ContactsContract.Intents.Insert.PHONE,socialLinks["phone_raw"])
                intent.putExtra(ContactsContract.Intents.Insert.NAME,name)
                intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE,post)
                val customFields = arrayListOf<ContentValues>()
                addSiteToCustomFields(customFields)
                addAddressToCustomFields(customFields)
                addSocialsToCustomFields(customFields)
                addAvatarToCustomFields(customFields, viewLayout)
                intent.putExtra(ContactsContract.Intents.Insert.DATA, customFields)
                // Without a contacts app the click shows a toast instead of crashing.
                try {
                    GarreTixController.sharedInstance.ct.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(
                        GarreTixController.sharedInstance.ct,
                        GarreTixController.sharedInstance.ct.getString(R.string.ActivityNotFoundException),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
        colider.isRaycastVisible = layoutView.visibility != View.GONE
        colider.startTouchListening()

        return ButtonRenderer("addContactButton", rectAtlas, rectLayout, colider)
    }

    /**
     * Same pattern as the phone button, opening the converted e-mail link.
     */
    open fun getEmailButtonRenderer(viewLayout: ViewGroup, viewAtlas: ViewGroup, markerViewPort: ViewGroup): ButtonRenderer {
        val atlasView = viewAtlas.findViewById<View>(R.id.emailButton) as ViewGroup
        val layoutView = viewLayout.findViewById<View>(R.id.emailButton) as ViewGroup
        val atlasShadow = atlasView.findViewById<View>(R.id.buttonShadow)
        val rectAtlas = getViewUV(atlasShadow, viewAtlas)
        val layoutShadow = layoutView.findViewById<View>(R.id.buttonShadow)
        val rectLayout = getViewUV(layoutShadow, viewLayout)
        val quadLayout = getViewLayout(layoutView, markerViewPort)

        val colider = GLTouchableQuad(quadLayout)
        colider.clickAction = {
            Log.w("collider", "emailButton is Clicked")
            val link = socialLinks["email"] ?: ""
            if(link.isNotEmpty()) {
                val statParams = data.getStatParamsMarker(0)
                YandexMetrica.reportEvent(getStatName("EMAIL"), statParams)
                link.openLink(GarreTixController.sharedInstance.ct)
            }
        }
        colider.isRaycastVisible = layoutView.visibility != View.GONE
        colider.startTouchListening()

        return ButtonRenderer("emailButton", rectAtlas, rectLayout, colider)
    }

    /**
     * Same pattern as the phone button, opening the converted site link.
     */
    open fun getSiteButtonRenderer(viewLayout: ViewGroup, viewAtlas: ViewGroup, markerViewPort: ViewGroup): ButtonRenderer {
        val atlasView = viewAtlas.findViewById<View>(R.id.siteButton) as ViewGroup
        val layoutView = viewLayout.findViewById<View>(R.id.siteButton) as ViewGroup
        val atlasShadow = atlasView.findViewById<View>(R.id.buttonShadow)
        val rectAtlas = getViewUV(atlasShadow, viewAtlas)
        val layoutShadow = layoutView.findViewById<View>(R.id.buttonShadow)
        val rectLayout = getViewUV(layoutShadow, viewLayout)
        val quadLayout = getViewLayout(layoutView, markerViewPort)

        val colider = GLTouchableQuad(quadLayout)
        colider.clickAction = {
            Log.w("collider", "siteButton is Clicked")
            val link = socialLinks["site"] ?: ""
            if(link.isNotEmpty()) {
                val statParams = data.getStatParamsMarker(0)
                YandexMetrica.reportEvent(getStatName("SITE"), statParams)
                link.openLink(GarreTixController.sharedInstance.ct)
            }
        }
        colider.isRaycastVisible = layoutView.visibility != View.GONE
        colider.startTouchListening()

        return ButtonRenderer("siteButton", rectAtlas, rectLayout, colider)
    }

    /**
     * Same pattern as the phone button, opening the stored address text.
     */
    open fun getAddresButtonRenderer(viewLayout: ViewGroup, viewAtlas: ViewGroup, markerViewPort: ViewGroup): ButtonRenderer {
        val atlasView = viewAtlas.findViewById<View>(R.id.addresButton) as ViewGroup
        val layoutView = viewLayout.findViewById<View>(R.id.addresButton) as ViewGroup
        val atlasShadow = atlasView.findViewById<View>(R.id.buttonShadow)
        val rectAtlas = getViewUV(atlasShadow, viewAtlas)
        val layoutShadow = layoutView.findViewById<View>(R.id.buttonShadow)
        val rectLayout = getViewUV(layoutShadow, viewLayout)
        val quadLayout = getViewLayout(layoutView, markerViewPort)

        val colider = GLTouchableQuad(quadLayout)
        colider.clickAction = {
            Log.w("collider", "addresButton is Clicked")
            val link = socialLinks["address"] ?: ""
            if(link.isNotEmpty()) {
                val statParams = data.getStatParamsMarker(0)
                YandexMetrica.reportEvent(getStatName("ADDRESS"), statParams)
                link.openLink(GarreTixController.sharedInstance.ct)
            }
        }
        colider.isRaycastVisible = layoutView.visibility != View.GONE
        colider.startTouchListening()

        return ButtonRenderer("addresButton", rectAtlas, rectLayout, colider)
    }

    /**
     * Each link's hit area comes from its inflated circle button, found by tag, while its pixels
     * come from the fixed per-network view in the atlas, so every link of one network shares the
     * same atlas art.
     */
    open fun addSocialButtonRenderers(buttonRenderers: ArrayList<ButtonRenderer>, viewLayout: ViewGroup, viewAtlas: ViewGroup, markerViewPort: ViewGroup) {
        var index = 0
        val context = GarreTixController.sharedInstance.ct
        data.meta.data?.social?.forEach { link ->
            val tag = linkAndIndexToTag(index, link)
            val predicateData = linkToPredicate(link ?: "")
            // Links with no matching predicate fall back to the VK atlas view.
            val atlasId = predicateData?.atlasId ?: R.id.vkButton

            // The cast throws when no view has this tag, so placeButtons must have run on this
            // same layout with the same social list.
            val layoutView = viewLayout.findViewWithTag<View>(tag) as ViewGroup
            val atlasView = viewAtlas.findViewById<View>(atlasId) as ViewGroup
            val predicateKey = predicateData?.predicateKey ?: ""
            val statName = predicateData?.statName ?: ""
            // The opened link goes through httpsFix, while icon lookup in placeButtons uses
            // httpFix.
            val lnk = link?.httpsFix() ?: ""
            val atlasShadow = atlasView.findViewById<View>(R.id.buttonShadow)
            val rectAtlas = getViewUV(atlasShadow, viewAtlas)
            val layoutShadow = layoutView.findViewById<View>(R.id.buttonShadow)
            val rectLayout = getViewUV(layoutShadow, viewLayout)
            val quadLayout = getViewLayout(layoutView, markerViewPort)

            val colider = GLTouchableQuad(quadLayout)
            colider.clickAction = SocialButtonClick(predicateKey, lnk, statName, layoutView, this, viewLayout, viewAtlas, markerViewPort, context, buttonRenderers)
            colider.isRaycastVisible = layoutView.visibility != View.GONE
            colider.startTouchListening()

            buttonRenderers.add(ButtonRenderer(predicateKey, rectAtlas, rectLayout, colider))
            index += 1
        }
    }

    /**
     * The six fixed buttons come first and the socials follow, which sets quad order in the vertex
     * buffer; the new array replaces the old one.
     */
    open fun initButtonRenderers(viewLayout: ViewGroup, viewAtlas: ViewGroup) {
        Log.w("collider", "initButtons $this")
        val viewport = viewLayout.findViewById<ViewGroup>(R.id.markerViewport)
        val buttonRenderers = arrayListOf(
            getAvatarButtonRenderer(viewLayout, viewAtlas, viewport),
            getPhoneButtonRenderer(viewLayout, viewAtlas, viewport),
            getAddContactButtonRenderer(viewLayout, viewAtlas, viewport),
            getEmailButtonRenderer(viewLayout, viewAtlas, viewport),
            getSiteButtonRenderer(viewLayout, viewAtlas, viewport),
            getAddresButtonRenderer(viewLayout, viewAtlas, viewport)
        )
        addSocialButtonRenderers(buttonRenderers, viewLayout, viewAtlas, viewport)
        this.buttonRenderers = buttonRenderers.toTypedArray()
    }

    /**
     * Recomputes the card quad from the whole view relative to the marker viewport and folds the
     * video box into videoLayout; e.g. [0, 0, 1, 1] with a box of [0.1, 0.2, 0.5, 0.5] becomes
     * [0.1, 0.2, 0.5, 0.5]. The change is applied in place, so each call compounds on the previous
     * values.
     */
    override fun updateLayoutByView(view: ViewGroup) {
        val viewport = view.findViewById<ViewGroup>(R.id.markerViewport)
        layout = getViewLayout(view, viewport)
        if (isVideoExist) {
            val vl = videoLayout
            if(vl != null) {
                val vv = view.findViewById<ViewGroup>(R.id.videoViewport)
                val vlayout = getViewLayout(vv, viewport)
                vl[0] += vlayout[0]
                vl[1] += vlayout[1]
                vl[2] *= vlayout[2]
                vl[3] *= vlayout[3]
            }
        }
    }

    /**
     * Appends every button collider only when touchables holds fewer entries than there are
     * buttons, so an empty button array adds nothing.
     */
    override fun initCollidersIfNeed() {
        if (touchables.count() < buttonRenderers.count() && buttonRenderers.count() > 0) {
            buttonRenderers.forEach { touchables.add(it.colider) }
        }
    }

    /**
     * A null argument throws inside the loop and is only logged, leaving colliders after that
     * point un-updated; raycastResult is set either way.
     */
    override fun raycastColliders(projectionMatrix: Matrix44F?, cameraview: Matrix44F?, size: Vec2F?) {
        try {
            touchables.forEach { it.updateCollider(projectionMatrix!!, cameraview!!, size!!) }
        } catch (e: Exception) {
            Log.w("touchables", e.localizedMessage ?: "")
        }
        raycastResult = true
    }

    override fun setupVertices(markerSize: Vec2F) {
        val sx = markerSize.data[0]
        val sy = markerSize.data[1]

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, gpuVerticesBufferId)

        // Both fades are scaled by the animated effectValue, so the reveal tracks the animation;
        // at effectValue 0 the fade is 0.
        fade *= effectValue
        videoRenderer?.fade = (videoRenderer?.fade ?: 0.0f) * effectValue
        val vertices: FloatArray
        if (buttonRenderers.isNotEmpty()) {
            // Six floats per vertex (x, y, z, u, v, dim) and six vertices per button, forming two
            // triangles v1-v2-v3 and v1-v3-v4.
            vertices = FloatArray((buttonRenderers.size + 0) * 6 * 6)
            val corner1 = floatArrayOf(sx / 2.0f, sy / 2.0f)
            val corner2 = floatArrayOf(sx / 2.0f, -sy / 2.0f)
            val corner3 = floatArrayOf(-sx / 2.0f, -sy / 2.0f)
            val corner4 = floatArrayOf(-sx / 2.0f, sy / 2.0f)

            Log.w("effect", String.format("%.2f", effectValue))

            val focused = mutableListOf<VisitkaRenderer.ButtonRenderer>()
            buttonRenderers.forEach {
                if (it.colider.isRaycastVisible) {
                    focused.add(it)
                }
            }

            var index = 0
            buttonRenderers.forEachIndexed { _, it ->
                val ypos = 0
                // 0.5 halves the colour of a hovered button in the fragment shader; others keep
                // 1.0.
                val dim =
                    if (it.colider.isOver > 0 && it.colider.isRaycastVisible) 0.5f else 1.0f
                val offset = (index + ypos) * 6 * 6
                // Positions follow x = sx/2 - sx*u and y = sy/2 - sy*v; with sx 2, sy 1 and a
                // layout rect of left 0.25, top 0.1, right 0.75, bottom 0.3, v1 is (0.5, 0.4) and
                // v3 is (-0.5, 0.2).
                val v1 = floatArrayOf(
                    corner1[0] - sx * it.rectLayout.left,
                    corner1[1] - sy * it.rectLayout.top,
                    0.0f,
                    it.rectAtlas.left,
                    it.rectAtlas.top,
                    dim
                )
                val v2 = floatArrayOf(
                    corner2[0] - sx * it.rectLayout.left,
                    corner2[1] + sy * (1.0f - it.rectLayout.bottom),
                    0.0f,
                    it.rectAtlas.left,
                    it.rectAtlas.bottom,
                    dim
                )
                val v3 = floatArrayOf(
                    corner3[0] + sx * (1.0f - it.rectLayout.right),
                    corner3[1] + sy * (1.0f - it.rectLayout.bottom),
                    0.0f,
                    it.rectAtlas.right,
                    it.rectAtlas.bottom,
                    dim
                )
                val v4 = floatArrayOf(
                    corner4[0] + sx * (1.0f - it.rectLayout.right),
                    corner4[1] - sy * it.rectLayout.top,
                    0.0f,
                    it.rectAtlas.right,
                    it.rectAtlas.top,
                    dim
                )
                vertices[offset + 0] = v1[0]
                vertices[offset + 1] = v1[1]
                vertices[offset + 2] = v1[2]
                vertices[offset + 3] = v1[3]
                vertices[offset + 4] = v1[4]
                vertices[offset + 5] = v1[5]

                vertices[offset + 0 + 6] = v2[0]
                vertices[offset + 1 + 6] = v2[1]
                vertices[offset + 2 + 6] = v2[2]
                vertices[offset + 3 + 6] = v2[3]
                vertices[offset + 4 + 6] = v2[4]
                vertices[offset + 5 + 6] = v2[5]

                vertices[offset + 0 + 6 * 2] = v3[0]
                vertices[offset + 1 + 6 * 2] = v3[1]
                vertices[offset + 2 + 6 * 2] = v3[2]
                vertices[offset + 3 + 6 * 2] = v3[3]
                vertices[offset + 4 + 6 * 2] = v3[4]
                vertices[offset + 5 + 6 * 2] = v3[5]

                vertices[offset + 0 + 6 * 3] = v1[0]
                vertices[offset + 1 + 6 * 3] = v1[1]
                vertices[offset + 2 + 6 * 3] = v1[2]
                vertices[offset + 3 + 6 * 3] = v1[3]
                vertices[offset + 4 + 6 * 3] = v1[4]
                vertices[offset + 5 + 6 * 3] = v1[5]

                vertices[offset + 0 + 6 * 4] = v3[0]
                vertices[offset + 1 + 6 * 4] = v3[1]
                vertices[offset + 2 + 6 * 4] = v3[2]
                vertices[offset + 3 + 6 * 4] = v3[3]
                vertices[offset + 4 + 6 * 4] = v3[4]
                vertices[offset + 5 + 6 * 4] = v3[5]

                vertices[offset + 0 + 6 * 5] = v4[0]
                vertices[offset + 1 + 6 * 5] = v4[1]
                vertices[offset + 2 + 6 * 5] = v4[2]
                vertices[offset + 3 + 6 * 5] = v4[3]
                vertices[offset + 4 + 6 * 5] = v4[4]
                vertices[offset + 5 + 6 * 5] = v4[5]
                index += 1
            }
        } else {
            // Without buttons a single quad spans the whole marker and the whole texture with dim
            // 1, using the same mapping where u 0 lies at +sx/2.
            vertices = floatArrayOf(
                sx / 2 , sy / 2 , 0.0f, 0.0f, 0.0f, 1.0f,
                sx / 2 , -sy / 2, 0.0f, 0.0f, 1.0f, 1.0f,
                -sx / 2, -sy / 2, 0.0f, 1.0f, 1.0f, 1.0f,

                sx / 2 , sy / 2 , 0.0f, 0.0f, 0.0f, 1.0f,
                -sx / 2, -sy / 2, 0.0f, 1.0f, 1.0f, 1.0f,
                -sx / 2, sy / 2 , 0.0f, 1.0f, 0.0f, 1.0f
            )
        }
        val buffer = FloatBuffer.wrap(vertices)
        // Size is in bytes, four per float; the data is re-uploaded on every call, so dynamic draw
        // usage is requested.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, buffer.limit() * 4, buffer, GLES20.GL_DYNAMIC_DRAW)
    }

    /**
     * With depth testing off, overlapping quads are drawn in buffer order, so later buttons cover
     * earlier ones.
     */
    override fun setupDepthTesting() {
        GLES20.glDisable(GLES20.GL_DEPTH_TEST)
    }

    override fun setupAttributeLocations(gpuProgramId: Int) {
        super.setupAttributeLocations(gpuProgramId)

        // glGetAttribLocation returns -1 if the linked program has no active "dim" attribute.
        gpuVertexDimVar = GLES20.glGetAttribLocation(gpuProgramId, "dim")
    }

    override fun setupVertexAttributes() {
        GLES20.glUseProgram(gpuProgramId)

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, gpuVerticesBufferId)

        GLES20.glEnableVertexAttribArray(gpuVertexPosVar)
        GLES20.glEnableVertexAttribArray(gpuVertexUVVar)
        GLES20.glEnableVertexAttribArray(gpuVertexDimVar)

        // The 24-byte stride is six floats; offsets 0, 12 and 20 bytes select x,y,z, then u,v,
        // then dim, matching setupVertices.
        GLES20.glVertexAttribPointer(gpuVertexPosVar, 3, GLES20.GL_FLOAT, false, 4*6, 0)
        GLES20.glVertexAttribPointer(gpuVertexUVVar, 2, GLES20.GL_FLOAT, false, 4*6, 4*3)
        GLES20.glVertexAttribPointer(gpuVertexDimVar, 1, GLES20.GL_FLOAT, false, 4*6, 4*5)
    }

    override fun performRendering() {
        if (buttonRenderers.isNotEmpty()) {
            // The vertex count assumes setupVertices uploaded six vertices for each renderer in
            // this same array; with no buttons the base class draw runs.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, buttonRenderers.size * 6)
            if (videoLayout != null) {
                Log.w("vl", "VideoLayout: ${videoLayout} VideoRenderer.layout: ${videoRenderer?.layout} [${String.format("%.2f", videoLayout!![0])}, ${String.format("%.2f", videoLayout!![1])}, ${String.format("%.2f", videoLayout!![2])}, ${String.format("%.2f", videoLayout!![3])}]")
            }
        } else {
            super.performRendering()
        }
    }
}
