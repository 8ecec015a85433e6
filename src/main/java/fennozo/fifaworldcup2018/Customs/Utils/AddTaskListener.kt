/*
 * Callback for finished work; result and source both default to null.
 */
package fennozo.fifaworldcup2018.Customs.Utils

interface AddTaskListener {

    fun onTaskComplete(result:Any? = null, source:Any? = null)
}
