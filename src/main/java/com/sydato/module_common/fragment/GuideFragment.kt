package com.sydato.module_common.fragment

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.sydato.persistence.guideset.guide.Guide
import com.sydato.persistence.util.GlobalsUtil

/**
 * A fragment that shows part of the open guide: once its view exists it gets the guide through
 * init.
 */
abstract class GuideFragment : Fragment() {

    lateinit var guide: Guide

    open fun init(guide: Guide) {
        this.guide = guide
    }

    open fun guideFragmentHasOptionsMenu(): Boolean = true

    /** Whether the toolbar casts a shadow over this fragment. */
    open fun elevateToolbar(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(guideFragmentHasOptionsMenu())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? AppCompatActivity)?.supportActionBar?.elevation =
            if (elevateToolbar()) TOOLBAR_ELEVATION_DP * resources.displayMetrics.density else 0f
        init(GlobalsUtil.GUIDE!!)
    }

    private companion object {
        const val TOOLBAR_ELEVATION_DP = 4
    }
}
