package com.jaltetix.charts.modules.main.fragments.loader

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.airbnb.lottie.LottieAnimationView
import com.jaltetix.charts.R
import com.jaltetix.charts.events.route.FlightWasLoadedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dip

/**
 * Blocking loader popup that stays up until a FlightWasLoadedEvent arrives; the user cannot
 * dismiss it.
 */
class LoaderFragment : DialogFragment(), AnkoLogger {

    lateinit var loader: LottieAnimationView
    /** Set when the flight loads after the state was saved; the dialog is dismissed on resume. */
    private var flightWasLoaded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()

        // EventBus; onStart can run again before onDetach
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // Set Layout for PopUp
        dialog?.window?.setLayout(requireActivity().dip(320), requireActivity().dip(250))

        // Background Color & Dimensions
        val layoutParams = dialog?.window?.attributes
        layoutParams?.dimAmount = 0.5f
        // OR-ing keeps the window's existing flags and only adds dimming.
        layoutParams?.flags = layoutParams!!.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        // Writing the attributes back is what applies the dim amount and flags to the window.
        dialog?.window?.attributes = layoutParams

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.loader_fragment, container, false)

        loader = view.findViewById(R.id.loader_anim)

        loader.playAnimation()
        // Back press and outside taps are ignored, so only the event below closes the dialog.
        dialog?.setCancelable(false)

        return view;
    }

    /**
     * Delivered on the main thread because dismiss() changes UI. After the state is saved a
     * dismiss would throw, so it waits for onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFlightWasLoadedEvent(event: FlightWasLoadedEvent) {
        if (isStateSaved) flightWasLoaded = true else dismiss()
    }

    override fun onResume() {
        super.onResume()
        if (flightWasLoaded) dismiss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    /**
     * Pairs with the registration in onStart so the bus holds no reference to a detached fragment.
     */
    override fun onDetach() {
        super.onDetach()

        // Unregister Eventbus
        EventBus.getDefault().unregister(this)
    }

}
