package com.sydato.ui.component

import android.app.DatePickerDialog
import android.content.Context

/**
 * The date picker dialog; month is 0-based, as Calendar counts.
 */
class CompatDatePickerDialog(
    context: Context,
    listener: OnDateSetListener,
    year: Int,
    month: Int,
    dayOfMonth: Int
) : DatePickerDialog(context, listener, year, month, dayOfMonth)
