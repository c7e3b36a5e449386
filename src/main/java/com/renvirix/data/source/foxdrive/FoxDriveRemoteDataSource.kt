/*
 * Turns the class drive's operations into backend requests. Each method fills in path ids and,
 * where needed, a small map that becomes the request body, then passes the service call to
 * remoteFacade.execute and returns what that yields, sometimes only one field of it.
 * sharedFileName alone calls the service directly; it sends a HEAD request and reads the raw
 * response headers. The nested classes give the shapes of the bodies the backend returns.
 */
package com.renvirix.data.source.foxdrive

import android.webkit.URLUtil
import com.renvirix.data.facades.RemoteFacade
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HEAD
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The class drive at the backend: a folder's content with the class's storage, and the changes to its tree.
 */
class FoxDriveRemoteDataSource(private val remoteFacade: RemoteFacade) {

    private val service = remoteFacade.create(FoxDriveService::class.java)

    suspend fun getFolder(classId: String, folderId: String?) = remoteFacade.execute { service.getFolder(classId, folderId) }

    /**
     * The body map holds parentId even when it is null, next to the new folder's name.
     */
    suspend fun createFolder(classId: String, parentId: String?, name: String) =
        remoteFacade.execute { service.createFolder(classId, mapOf("parentId" to parentId, "name" to name)) }

    suspend fun rename(classId: String, id: String, name: String) = remoteFacade.execute { service.rename(classId, id, mapOf("name" to name)) }

    suspend fun delete(classId: String, id: String) = remoteFacade.execute { service.delete(classId, id) }

    suspend fun move(classId: String, id: String, folderId: String) =
        remoteFacade.execute { service.move(classId, id, mapOf("folderId" to folderId)) }

    /**
     * Only the link of the ShareLink reply is returned.
     */
    suspend fun shareLink(classId: String, id: String) = remoteFacade.execute { service.share(classId, id) }.link

    /**
     * Only the email field of the DownloadSent reply is returned.
     */
    suspend fun sendDownload(classId: String, id: String) = remoteFacade.execute { service.download(classId, id) }.email

    suspend fun getImportableFolders(classId: String) = remoteFacade.execute { service.getImportable(classId) }

    suspend fun importFolder(classId: String, folderId: String, parentId: String?) =
        remoteFacade.execute { service.import(classId, mapOf("folderId" to folderId, "parentId" to parentId)) }

    /**
     * The name that a shared item downloads under: the backend's, with its type; null when it is not shared.
     */
    suspend fun sharedFileName(id: String) = service.getShared(id).raw().takeIf { it.isSuccessful }
        ?.let { URLUtil.guessFileName(it.request.url.toString(), it.header("Content-Disposition"), it.header("Content-Type")) }

    /**
     * Paths are relative to the base URL set up by remoteFacade. Every call except getShared sits
     * under the class's drive; getShared needs only the item id.
     */
    interface FoxDriveService {
        @GET("api/SchoolClasses/{classId}/drive")
        suspend fun getFolder(@Path("classId") classId: String, @Query("folderId") folderId: String?): Response<DriveFolder>

        @POST("api/SchoolClasses/{classId}/drive/folders")
        suspend fun createFolder(@Path("classId") classId: String, @Body body: Map<String, String?>): Response<DriveItem>

        @PUT("api/SchoolClasses/{classId}/drive/items/{id}")
        suspend fun rename(@Path("classId") classId: String, @Path("id") id: String, @Body body: Map<String, String>): Response<DriveItem>

        @DELETE("api/SchoolClasses/{classId}/drive/items/{id}")
        suspend fun delete(@Path("classId") classId: String, @Path("id") id: String): Response<DriveItem>

        @POST("api/SchoolClasses/{classId}/drive/items/{id}/move")
        suspend fun move(@Path("classId") classId: String, @Path("id") id: String, @Body body: Map<String, String>): Response<DriveItem>

        @POST("api/SchoolClasses/{classId}/drive/items/{id}/share")
        suspend fun share(@Path("classId") classId: String, @Path("id") id: String): Response<ShareLink>

        @POST("api/SchoolClasses/{classId}/drive/items/{id}/download")
        suspend fun download(@Path("classId") classId: String, @Path("id") id: String): Response<DownloadSent>

        /**
         * Only the status and headers matter, so the body type is Void. sharedFileName builds the
         * name with URLUtil.guessFileName from the request URL and these headers. For example,
         * with no Content-Disposition header, a request to drive/shared/abc answered as
         * application/pdf gives abc.pdf.
         */
        @HEAD("drive/shared/{id}")
        suspend fun getShared(@Path("id") id: String): Response<Void>

        @GET("api/SchoolClasses/{classId}/drive/importable")
        suspend fun getImportable(@Path("classId") classId: String): Response<List<DriveItem>>

        @POST("api/SchoolClasses/{classId}/drive/import")
        suspend fun import(@Path("classId") classId: String, @Body body: Map<String, String?>): Response<DriveItem>
    }

    /**
     * One file or folder of the drive; type and updatedAt stay plain strings, as the backend sends
     * them.
     */
    class DriveItem(
        val id: String,
        val parentId: String?,
        val name: String,
        val type: String,
        val size: Long,
        val updatedAt: String?,
        val isSharingAllowed: Boolean
    )

    class Storage(val used: Long, val max: Long, val isUnlimited: Boolean)

    /**
     * folder may be null, and accessType is kept as a plain string.
     */
    class DriveFolder(val folder: DriveItem?, val items: List<DriveItem>, val accessType: String, val storage: Storage)

    class ShareLink(val link: String)

    class DownloadSent(val email: String)
}
