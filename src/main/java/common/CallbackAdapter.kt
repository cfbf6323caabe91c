/*
 * Hands each decoded barcode's text to a one-argument function.
 */
package common

import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult

class CallbackAdapter(private val kind: Int, private val callback: Function1<*, *>) : BarcodeCallback {
    override fun barcodeResult(result: BarcodeResult) {
        @Suppress("UNCHECKED_CAST")
        (callback as (String) -> Any?)(result.text)
    }
}
