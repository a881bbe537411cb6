/*
 * Shows one device as a list row: it inflates the item layout into itself, binds the child views,
 * and fills the name and uid text from the assigned Device. Every constructor calls init first, so
 * the lateinit views are bound before the device setter or either animation method touches them.
 * startAnimation and stopAnimation swap between a frame animation on the TV image and the visible
 * eye view.
 */
package tv.caldalin.android.lime.mobile.views

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.sdk.sdp.objects.Device

class DeviceView : LinearLayout {
    lateinit var viewRelativeTV: RelativeLayout
    lateinit var viewImageEyes: DeviceEyeView
    lateinit var viewImageTv: ImageView
    private var animation: AnimationDrawable? = null
    lateinit var viewTextName: TextView
    lateinit var viewTextUid: TextView

    /**
     * The setter writes straight into the text views, so it only works after initView; a null
     * device blanks both texts.
     */
    var device: Device? = null
        set(value) {
            field = value
            viewTextName.text = value?.terminalName
            viewTextUid.text = value?.uid
        }


    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    constructor(context: Context, device: Device) : super(context) {
        init()
        // Assigned after init so that the setter finds viewTextName and viewTextUid already bound.
        this.device = device
    }

    fun init() {
        val mInflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing this as the root attaches the inflated children directly to this LinearLayout.
        mInflater.inflate(R.layout.list_item_device, this)
        initView()
    }

    fun initView() {
        // The !! throws if the layout lacks one of these ids, which turns a layout mismatch into
        // an immediate failure.
        viewRelativeTV = findViewById(R.id.viewRelativeTV)!!
        viewImageEyes = findViewById(R.id.viewImageEyes)!!
        viewImageTv = findViewById(R.id.viewImageTv)!!
        viewTextName = findViewById(R.id.viewTextName)!!
        viewTextUid = findViewById(R.id.viewTextUid)!!
    }

    fun stopAnimation() {
        // Resource 0 removes the background that startAnimation set, and with it the frame
        // animation, and then the eyes are shown again.
        viewImageTv.setBackgroundResource(0)
        viewImageEyes.visibility = View.VISIBLE
    }

    fun startAnimation() {
        viewImageEyes.visibility = View.INVISIBLE
        viewImageTv.setBackgroundResource(R.drawable.ic_multiscreen_tv_normal_animation_list)
        // The cast needs the drawable resource to be an animation list; any other drawable type
        // throws ClassCastException here.
        animation = viewImageTv.background as AnimationDrawable
        animation?.start()
    }

    @Suppress("unused")
    fun resampleAnimation(input: AnimationDrawable, factor: Float): AnimationDrawable {
        val outputAnimation = AnimationDrawable()
        for (i in 0..<input.numberOfFrames) {
            val frame = input.getDuration(i)
            outputAnimation.addFrame(
                input.getFrame(i),
                (frame * factor).toInt()
            )
        }
        outputAnimation.isOneShot = input.isOneShot
        return outputAnimation
    }
}
