package app.fetch.active

class ActiveDownloadInfo {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // There are no fields, so any two instances compare equal.
        if (javaClass != other?.javaClass) return false
        return true
    }

    override fun hashCode(): Int = throw NullPointerException()

    override fun toString(): String = "ActiveDownloadInfo(fetchObserver=null, includeAddedDownloads=false)"
}
