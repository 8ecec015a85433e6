/*
 * Reports a tap on a list item with its view, position and data.
 */
package fennozo.fifaworldcup2018.Customs.Utils

import android.view.View

interface OnInteractWithList {
    fun onClickOnItem(v:View, position:Int,data:Any?)
}
