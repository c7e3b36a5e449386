package backend

/** The countries an organisation can be in, as the seed lists them, sorted by name. */
internal fun Backend.countriesRoutes() {
    route("GET", "api/Countries") {
        backend.collection("countries").map { it.asJsonObject }.sortedBy { it.string("name") }.toJsonArray()
    }
}
