/*
 * An abstract ConstraintLayout base that supplies only the two view constructors and leaves the
 * LeaseViewInterface members to subclasses.
 */
package com.selvivex.lorvatix.widget.product

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

abstract class BaseLeaseView : ConstraintLayout, LeaseViewInterface {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

}
