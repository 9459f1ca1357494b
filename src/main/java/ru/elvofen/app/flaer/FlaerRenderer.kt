/*
 * Renders the flyer variant of a VisitkaRenderer card. It supplies its own layout and atlas, sizes
 * the marker and video viewports from dimension resources, trims the contact section, and adds
 * buttons described in the card data. configureCustomButtons builds the same button views in the
 * atlas view and in the displayed layout, and tags each view from its model. initButtonRenderers
 * then finds both copies by that tag and pairs an atlas texture rectangle with a layout rectangle
 * and a touchable quad, so both views must already contain the buttons.
 */
package ru.elvofen.app.flaer

import ru.elvofen.app.FlaerButtonModel
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import java.io.File

import cn.garretix.samples.helloarvideo.GarreTixController

import com.yandex.metrica.YandexMetrica

import ru.elvofen.app.IndexModel
import ru.elvofen.app.MyApp
import ru.elvofen.app.R
import ru.elvofen.app.VisitkaModel
import ru.elvofen.app.getIDDirectoryURL
import ru.elvofen.app.getIntPartOfQR
import ru.elvofen.app.getStatParamsMarker
import ru.elvofen.app.httpFix
import ru.elvofen.app.openLink
import ru.elvofen.app.sendToBack
import ru.elvofen.app.ddd.GLTouchableQuad
import ru.elvofen.app.visitka.VisitkaRenderer


/**
 * Joins name, link, image and size with slashes, using empty text or 0 for nulls. For example,
 * name "Shop", image "b.png", and a null link and size give "Shop//b.png/0". The atlas copy and
 * the layout copy of a button get the same tag.
 */
val FlaerButtonModel.tag: String
        get() = "${name ?: ""}/${link ?: ""}/${image ?: ""}/${size ?: 0}"

open class FlaerRenderer (data: IndexModel , arMapIndex: Int):VisitkaRenderer(data,arMapIndex)
{
        override fun onTextureBitmapReady() {
        super.onTextureBitmapReady()
    }
    /**
     * Adds the custom buttons to the atlas copy after the superclass setup. It skips them silently
     * if the view is not a ViewGroup, there is no app context, or the card has no data.
     */
    override fun configureViewAtlas(view: View) {
        super.configureViewAtlas(view)
        val viewAtlas = view as? ViewGroup?:return
        val appContext = MyApp.self?.applicationContext ?:return
        val visitka = data.meta.data ?: return
        configureCustomButtons(viewAtlas, visitka, appContext)
    }

    /**
     * Any layout other than "horizontal", including null, is treated as vertical. The height is
     * the pixel value of flaer_marker_height for horizontal cards and flaer_marker_width
     * otherwise. The width comes from getMarkerViewportWidthInPixelsForHeight, which is passed the
     * resource id rather than pixels.
     */
    override fun configureMarkerViewport(view: ViewGroup, visitka: VisitkaModel, context: Context) {
        val markerViewport = view.findViewById<View>(R.id.markerViewport)

        val isHorizontal = visitka.layout == "horizontal"
        val resourceSize =  if (isHorizontal) R.dimen.flaer_marker_height else R.dimen.flaer_marker_width
        val fixedSize =
            if (isHorizontal)
                context.resources.getDimension(R.dimen.flaer_marker_height)
            else
                context.resources.getDimension(R.dimen.flaer_marker_width)
        val width = getMarkerViewportWidthInPixelsForHeight(resourceSize)
        val layoutParams = markerViewport.layoutParams
        layoutParams.width = width
        layoutParams.height = fixedSize.toInt()
        markerViewport.layoutParams = layoutParams
        configureMarkerAndVideoContainer(view, visitka, context)
    }
    override fun configureVideoViewport(view: ViewGroup, visitka: VisitkaModel,context: Context) {
        val videoViewport = view.findViewById<ViewGroup>(R.id.videoViewport)

        val isHorizontal = visitka.layout == "horizontal"
        val resourceSize =  if (isHorizontal) R.dimen.flaer_marker_height else R.dimen.flaer_marker_width
        // The video viewport gets the same size as the marker viewport. INVISIBLE keeps its space
        // reserved when a video exists; GONE removes the space when there is none.
        val fixedSize = getMarkerViewportWidthInPixelsForHeight(resourceSize)
        val heightVal = context.resources.getDimension(resourceSize)
        val layoutParams = LinearLayout.LayoutParams(fixedSize, heightVal.toInt())
        videoViewport.visibility = ( if(isVideoExist) View.INVISIBLE else View.GONE)
        // The 70 px gap goes on the side that faces the marker. A vertical card places marker and
        // video side by side, so "after" uses a left margin and "before" a right one; other
        // layouts stack them and use top or bottom. Any other videoLocation, including null, keeps
        // the child order and only applies the size.
        when (visitka.videoLocation)
        {
            "after" ->
            {
                videoViewport.bringToFront()
                if (visitka.layout == "vertical")
                    layoutParams.leftMargin = 70
                else
                    layoutParams.topMargin = 70
            }
            "before" ->
            {
                videoViewport.sendToBack()
                if (visitka.layout == "vertical")
                    layoutParams.rightMargin = 70
                else
                    layoutParams.bottomMargin = 70
            }
            "on" ->
            {
                // The video is laid over the marker inside the root view
                val on_video_params = FrameLayout.LayoutParams(fixedSize, heightVal.toInt())
                // A view can have only one parent, so it is detached before being added to the
                // root. The early return stops the LinearLayout params below from replacing the
                // FrameLayout params set here.
                val videoParent = videoViewport.parent as? ViewGroup?
                videoParent?.removeView(videoViewport)
                view.addView(videoViewport)
                videoViewport.layoutParams = on_video_params
                return
            }
        }

        videoViewport.layoutParams = layoutParams


    }
    open fun  configureMarkerAndVideoContainer(view: ViewGroup, visitka: VisitkaModel, context: Context)
    {
        val markerVideoContainer = view.findViewById<LinearLayout>(R.id.markerVideoContainer)
        markerVideoContainer.orientation = if (visitka.layout == "horizontal") LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
    }
    /**
     * Returns with no change if there is no customButtonsContainer. Button images are read from
     * the directory for the integer part of the card id. Each button gets its own horizontal
     * wrapper: the first has no left margin and the rest have 42 px (14*3). configureView regroups
     * buttons by moving these wrappers.
     */
    open fun configureCustomButtons(view: ViewGroup,visitka: VisitkaModel,context: Context)
    {
        val customButtons =
            view.findViewById<ViewGroup>(R.id.customButtonsContainer)
                ?: return
        var id_directory_url = context.getIDDirectoryURL(data.meta.id.getIntPartOfQR())

            visitka.buttons?.forEachIndexed { index, buttonModel ->

                val buttonContainer = LinearLayout(context)
                val containerParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT)
                containerParams.leftMargin = if(index>0) 14*3 else 0
                buttonContainer.layoutParams = containerParams
                buttonContainer.orientation = LinearLayout.HORIZONTAL
                buttonContainer.clipChildren =false
                customButtons.addView(buttonContainer)

                configureCustomButton(index, buttonModel, id_directory_url, buttonContainer,context)

            }
    }
    /**
     * Returns without adding anything if the inflated view is not a FrameLayout or lacks the title
     * or shadow. With an image, the background is the decoded file scaled to 80 px high, keeping
     * its aspect ratio, and the title is hidden. Without an image, a white rounded background
     * shows the title.
     */
    open fun  configureCustomButton(index: Int,b: FlaerButtonModel?,idDir: String,parentContainer: ViewGroup,context: Context)
    {
        val button = getView(R.layout.layout_flaer_custom_button) as? FrameLayout?:return
            val textTitle = button.findViewById<TextView>(R.id.textTitle)?:return
            val buttonBackground = button.findViewById<FrameLayout>(R.id.buttonBackground)
            val buttonShadow = button.findViewById<FrameLayout>(R.id.buttonShadow)?:return

            textTitle.text = b?.name?:""
            val image =b?.image?:""
            var backgroundWidth = 80
            if (image.isNotEmpty()) {
                val path = File(idDir, image).path
                var image: Bitmap? = BitmapFactory.decodeFile(path ?: "")
                 if (image==null)
                 {
                     // A file that cannot be decoded yields a 1x1 bitmap, which the scaling below
                     // turns into an 80 px wide background.
                     image = Bitmap.createBitmap(1,1, Bitmap.Config.ARGB_8888)!!;
                 }
                 buttonBackground.background = BitmapDrawable(context.resources, image)

                val backgroundHeight = 80;
                val h = image.height;
                // For a 200x100 image: 80 * 200 / 100 = 160 px wide.
                val newWidth = (backgroundHeight.toFloat() * image.width / h).toInt()
                val layoutParamsImage = FrameLayout.LayoutParams(newWidth, backgroundHeight)

                buttonBackground.layoutParams = layoutParamsImage
                textTitle.visibility = View.GONE
                backgroundWidth = newWidth
            }
            else
            {
                buttonBackground.background = context.resources.getDrawable(R.drawable.flaer_rounded_rect_white)
            }

            button.tag = b?.tag?:""
        val containerParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,80)
            containerParams.bottomMargin = 14*3
            button.layoutParams = containerParams
            // measure(0,0) passes unspecified specs, so the button gets its natural size before it
            // is attached. The measured background and button widths are read below.
            button.measure(0,0)
            button.layout(0, 0, button.measuredWidth, button.measuredHeight)

            val layoutParamsImage = LinearLayout.LayoutParams(buttonBackground.measuredWidth, 80)
            layoutParamsImage.bottomMargin = 14*3
            button.layoutParams =layoutParamsImage
            parentContainer.addView(button)

            // Image buttons use the scaled image width and text buttons use the measured button
            // width, each plus 40 px. A 160 px image gives a 200x120 shadow.
            val shadowWidth = (if(textTitle.visibility==View.GONE) backgroundWidth else button.measuredWidth)+10*4
            val shadowLayoutParams = FrameLayout.LayoutParams(shadowWidth,120)
            buttonShadow.layoutParams = shadowLayoutParams

    }
    /**
     * Replaces the superclass behaviour and does not call it. The add-contact button shows only
     * when there is a phone. With no phone, the email container gets fresh LinearLayout params of
     * the same size. With no email, site or address, the socials container does too. Fresh params
     * drop any margins, weight or gravity. If the phone is also missing, the socials move up 30
     * px.
     */
    override fun configureAddContactButton(view: ViewGroup) {
        val appContext = MyApp.self?.applicationContext ?:return
        val visitka = data.meta.data ?: return
        val emptyEmail = visitka.email.isNullOrEmpty()
        val emptySite = visitka.site.isNullOrEmpty()
        val emptyAddres = visitka.address.isNullOrEmpty()
        val emptyPhone = visitka.phone.isNullOrEmpty()

        val emptyEmailSiteAndAddress: Boolean =  emptyEmail && emptySite && emptyAddres
        val addContactButton =
            view.findViewById<ViewGroup>(R.id.addContactButton)
        if (addContactButton!=null) {
            addContactButton.visibility = if (emptyPhone) View.GONE else View.VISIBLE
        }
        if (emptyPhone)
        {
            val emailContainer = view.findViewById<LinearLayout>(R.id.emailContainer)
            val emailParams = emailContainer?.layoutParams
            emailContainer?.layoutParams = LinearLayout.LayoutParams(emailParams?.width ?: 0, emailParams?.height ?: 0)
        }

        if (emptyEmailSiteAndAddress)
        {
            val socialsContainer = view.findViewById<LinearLayout>(R.id.socialsContainer)
            val socialsParams = socialsContainer?.layoutParams
            val layoutParamsImage = LinearLayout.LayoutParams(socialsParams?.width ?: 0, socialsParams?.height ?: 0)
            if (emptyPhone)   layoutParamsImage.topMargin += -10*3

            socialsContainer?.layoutParams = layoutParamsImage
        }
    }

    /**
     * Buttons are added first, then the buttons are regrouped by measured width. If the
     * marker-video container is exactly as wide as the button row, the buttons become a centred
     * column. If that column is narrower, the second wrapper moves into the first with a 42 px gap
     * so two buttons share a row. If the pair is again as wide as the container, the wrapper goes
     * back to index 1 without a margin.
     */
    override fun configureView(view: View) {
        val customView = view as? ViewGroup?:return
        val appContext = MyApp.self?.applicationContext ?:return
        val visitka = data.meta.data ?: return;
        configureCustomButtons(customView, visitka, appContext)
        super.configureView(customView)
        val customButton = customView.findViewById<LinearLayout>(R.id.customButtonsContainer)
        val markerVideo = customView.findViewById<LinearLayout>(R.id.markerVideoAdnButtonsContainer)
        val lastChildIndex = (visitka.buttons?.count() ?: 0)-1
        markerVideo.apply {
            markerVideo.measure(0,0)
            markerVideo.layout(0, 0, markerVideo.measuredWidth, markerVideo.measuredHeight)
            if (markerVideo.measuredWidth == customButton.measuredWidth)
            {
                //Одинаковые размеры
                customButton.orientation = LinearLayout.VERTICAL
                customButton.gravity = Gravity.CENTER
                markerVideo.measure(0,0)
                markerVideo.layout(0, 0, markerVideo.measuredWidth, markerVideo.measuredHeight)
                if ((markerVideo.measuredWidth > customButton.measuredWidth))
                {
                    if (customButton.childCount>1) {
                        val lastChild = customButton.getChildAt(1) as? LinearLayout

                        val firstChild = customButton.getChildAt(0) as? LinearLayout
                        (lastChild?.parent as? ViewGroup?)?.removeView(lastChild)
                        val lastChildParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT)
                        lastChildParam.leftMargin = 14*3
                        lastChild?.layoutParams = lastChildParam
                        firstChild?.addView(lastChild)
                        markerVideo.measure(0,0)
                        markerVideo.layout(0, 0, markerVideo.measuredWidth, markerVideo.measuredHeight)
                        if ((markerVideo.measuredWidth == customButton.measuredWidth))
                        {
                            //всёравно одинаковые размеры
                            ((lastChild?.parent as? ViewGroup)?.removeView(lastChild))

                            lastChild?.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT)
                            customButton.addView(lastChild,1)

                        }
                        // With three or more buttons, the wrapper now at index 2 gets wrap_content
                        // params with no margin, which clears the 42 px left margin from
                        // configureCustomButtons. The method returns if there is no such child.
                        if (lastChildIndex>=2)
                        {
                            val lastChild2 = customButton.getChildAt(2) as? LinearLayout ?: return
                            lastChild2.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT)
                        }
                    }
                }
            }
        }


    }
    /**
     * Empty, so a flyer adds no avatar fields; configureAvatar below is also empty.
     */
    override fun addAvatarToCustomFields(customFields: ArrayList<ContentValues>, viewLayout: ViewGroup){
    }



    /**
     * For "PHONE" this gives "FLAER_PHONE_CLICK".
     */
    override fun getStatName(value: String): String {
        return "FLAER_" + value + "_CLICK"
    }

    /**
     * Builds renderers in a fixed order: phone, add contact, email, site and address, then social
     * buttons, then custom buttons. The result replaces buttonRenderers as a new array.
     */
    override fun initButtonRenderers(viewLayout: ViewGroup, viewAtlas: ViewGroup) {
        Log.w("collider", "initButtons $this")
        val markerViewPort = viewLayout.findViewById<ViewGroup>(R.id.markerViewport)
        val buttons = arrayOf(
            getPhoneButtonRenderer(viewLayout, viewAtlas, markerViewPort),
            getAddContactButtonRenderer(viewLayout, viewAtlas, markerViewPort), getEmailButtonRenderer(
                viewLayout, viewAtlas, markerViewPort
            ), getSiteButtonRenderer(viewLayout, viewAtlas, markerViewPort), getAddresButtonRenderer(
                viewLayout, viewAtlas, markerViewPort
            )
        )
        val buttonRenderers: ArrayList<ButtonRenderer> = buttons.toCollection(ArrayList())
        addSocialButtonRenderers(buttonRenderers, viewLayout, viewAtlas, markerViewPort)
        addCustomButtons(buttonRenderers, viewLayout, viewAtlas, markerViewPort)
        this.buttonRenderers = buttonRenderers.toTypedArray()
    }
    /**
     * For each model, the shadow of the atlas copy gives the texture rectangle in the atlas. The
     * shadow of the layout copy gives the rectangle in the layout, and the quad uses the button's
     * geometry relative to the marker viewport. A tag with no matching view makes the ViewGroup
     * cast throw.
     */
    open fun  addCustomButtons(buttonRenderers: ArrayList<ButtonRenderer>, viewLayout: ViewGroup, viewAtlas: ViewGroup, markerViewPort: ViewGroup)
    {

        data.meta.data?.buttons?.forEach {
            buttonModel ->
                val tag = buttonModel?.tag?:""
                val buttonlayoutChild = viewAtlas.findViewWithTag<FrameLayout>(tag)
                val buttonRenderable = viewLayout.findViewWithTag<FrameLayout>(tag)

            val buttonName = buttonModel?.name ?:"noname"
            var buttonShadow = (buttonlayoutChild as ViewGroup).findViewById<View>(R.id.buttonShadow)

            val externalTextureUV = getViewUV(buttonShadow,viewAtlas)

            buttonShadow = (buttonRenderable as ViewGroup).findViewById<View>(R.id.buttonShadow)
            val modelViewRectUV = getViewUV(buttonShadow,viewLayout)
            val touchableQuad = GLTouchableQuad(getViewLayout(buttonRenderable,markerViewPort))
            // The link passes through httpFix. If it is null or empty, the click does nothing.
            // Otherwise the marker-0 stats get the button's name, link, image and size (empty for
            // null) and are reported as "FLAER_CUSTOM_BUTTON_CLICK" before the link opens.
            touchableQuad.clickAction = {
                Log.w("collider", "customButton is Clicked")
                
                var customLink = buttonModel?.link?.let { it.httpFix() } ?:""
                if(customLink.isNotEmpty())
                    {

                        val statParamsMarker = data.getStatParamsMarker(0).toMutableMap()
                        statParamsMarker["flaer_bt_name"] = (buttonModel?.name?:"")
                        statParamsMarker["flaer_bt_link"] = (buttonModel?.link?:"")
                        statParamsMarker["flaer_bt_image"] = (buttonModel?.image?:"")
                        statParamsMarker["flaer_bt_size"] = (buttonModel?.size?:"")
                        YandexMetrica.reportEvent(getStatName("CUSTOM_BUTTON"), statParamsMarker)
                        customLink.openLink(GarreTixController.sharedInstance.ct)
                    }
            }
            touchableQuad.isRaycastVisible = true
            touchableQuad.startTouchListening()
            buttonRenderers.add(ButtonRenderer(buttonName, externalTextureUV, modelViewRectUV, touchableQuad))

        }
    }

    override fun getLayout(): Int {
        return R.layout.layout_flaer
    }

    override fun getLayoutAtlas(): Int {
        return R.layout.layout_flaer_atlas
    }
    override fun configureAvatar(view: ViewGroup,visitka: VisitkaModel,context: Context)
    {

    }

    override fun getSocialColumns(): Int {
        return 3
    }


}
