package com.jaltetix.charts.modules.main.fragments.routepanel

import android.view.View

import com.jaltetix.charts.events.route.ShowTypeTextDialogFragment

import org.greenrobot.eventbus.EventBus

/**
 * When the 'Type Route' button is clicked, post an event
 */
internal object ShowTypeTextClickListener : View.OnClickListener
{
    override fun onClick(view: View)
    {
        // A new event instance is posted on each click. Whichever subscriber is registered handles
        // it.
        EventBus.getDefault().post(ShowTypeTextDialogFragment())
    }
}
