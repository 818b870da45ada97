package unnamed

/** A search answer: the apps found, in the service's order. */
data class AptoideListResponse(val payload: Payload? = null) {
    data class Payload(val items: List<AptoideApp>? = null)
}

/** An app answer: the record under payload.item.value. */
data class AptoideAppResponse(val payload: Payload? = null) {
    data class Payload(val item: Item? = null)
    data class Item(val value: AptoideApp? = null)
}
