package com.estimote.scanning_sdk.api.use_cases

import io.reactivex.Observable

/**
 * One kind of scan: run with settings of type S, it emits the packets of type R it finds.
 */
interface ScanUseCase<in S, out R> {
    fun run(settings: S): Observable<out R>
}
