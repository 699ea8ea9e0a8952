package b.a.a.x

import b.a.a.s.f
import com.tonyodev.fetch2.Download

class a(
    val fetchDatabaseManagerWrapper: f
) {
    // Puts the given download in place of the stored entry that has the same id
    fun a(id: Int, download: Download): List<Download> {
        // The list is fetched by the id argument, but entries are matched on download.id.
        val mutableDownloads = fetchDatabaseManagerWrapper.U(id) as ArrayList<Download>
        val downloadIndex = mutableDownloads.indexOfFirst { it.id == download.id }
        // With no match the list comes back unchanged.
        if (downloadIndex != -1) {
            mutableDownloads[downloadIndex] = download
        }
        return mutableDownloads
    }
}
