/*
 * Supplies ViewPager pages that preview conversation attachments, one page per list entry. Each
 * page is a PagerItem that binds its attachment once the attachment's deferred file is ready,
 * either at once or from a main-thread coroutine. A bound page then shows one of three things: a
 * zoomable image, a video thumbnail that opens the player, or a file-type icon with name and size
 * whose taps go to the listener. Pages are tagged with their position, and destroying a page
 * removes it and cancels its coroutine scope.
 */
package com.renvirix.presentation.screen.conversations.info.preview

import android.content.Context
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.renvirix.R
import com.renvirix.common.extension.gone
import com.renvirix.common.extension.visible
import com.renvirix.data.entities.AttachmentFile
import com.renvirix.databinding.ItemAttachmentsPagerBinding
import com.renvirix.domain.conversations.ConversationAttachmentFile
import com.renvirix.presentation.screen.portfolio.drive.imagepreview.PlayerViewActivity
import com.renvirix.utils.FileUtils
import com.renvirix.utils.NewFileUtils
import java.io.File
import java.net.URLConnection
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class FilesAttachmentsPagerAdapter(private val context: Context,
                                   private val attachments: List<ConversationAttachmentFile>,
                                   private val listener: AttachmentsListener
) : PagerAdapter() {

    override fun getCount(): Int {
        return attachments.size
    }

    /**
     * The page view itself is returned as the key object. Its tag, "attachmentView" plus the
     * position, lets a page be looked up with findViewWithTag.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = PagerItem(context)
        view.bind(attachments[position])
        view.tag = "attachmentView$position"
        container.addView(view, 0)
        return view
    }

    /**
     * Cancelling viewScope stops any pending await, so a page that is already removed is never
     * bound when its file arrives later.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View?)
        (`object` as PagerItem).viewScope.cancel()
    }

    /**
     * instantiateItem returns the view itself, so an identity check is enough to match a view with
     * its key.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }


    inner class PagerItem @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : FrameLayout(
        context, attrs, defStyleAttr
    ) {
        /**
         * Uses the main dispatcher so an attachment file that is still loading is bound on the UI
         * thread once it arrives; cancelled as the page is destroyed.
         */
        val viewScope = CoroutineScope(Dispatchers.Main)

        /**
         * Inflating with attachToParent true adds the layout to this FrameLayout on first access,
         * which is the first bind.
         */
        private val attachmentBinding: ItemAttachmentsPagerBinding by lazy {
            ItemAttachmentsPagerBinding.inflate(LayoutInflater.from(context), this, true)
        }
        /**
         * Set by setupAttachmentFile, and read by resetScale so that only image pages are zoomed.
         */
        private var isImageAttachment = false

        /**
         * A deferred file that is already complete is bound synchronously; otherwise binding waits
         * inside viewScope. instantiateItem ignores the returned value.
         */
        fun bind(attachment: ConversationAttachmentFile): Any = with(attachmentBinding) {
            if (attachment.file.isCompleted) {
                setupAttachmentFile(attachment.file.getCompleted())
            } else {
                viewScope.launch {
                    setupAttachmentFile(attachment.file.await())
                }
            }
        }

        /**
         * An empty path returns before any view changes. A path whose file is missing shows only
         * the not-found text. Otherwise the image check comes first, then the video check, then
         * the generic-file layout.
         */
        private fun setupAttachmentFile(attachmentFile: AttachmentFile) {
            with(attachmentBinding) {
                val filePath = attachmentFile.filePath
                if (TextUtils.isEmpty(filePath)) return
                val file = File(filePath)

                if (!file.exists()) {
                    tvFileNotFound.visible()
                    return
                } else {
                    tvFileNotFound.gone()
                }

                isImageAttachment = NewFileUtils.isFileImage(file.path)
                // guessContentTypeFromName judges only by the name's extension. An unknown
                // extension gives null, which is treated as not video.
                val isVideoFile: Boolean = URLConnection.guessContentTypeFromName(
                    attachmentFile.filePath
                )?.startsWith("video") ?: false

                if (isImageAttachment) {
                    ivImage.visible()
                    ivType.gone()
                    ivImage.setScaleEnabled(true)

                    // The Glide load waits until ivImage has been laid out. The listener removes
                    // itself first, so the load runs only once.
                    ivImage.viewTreeObserver.addOnGlobalLayoutListener(
                        object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                ivImage.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                Glide.with(context)
                                    .load(filePath)
                                    .into(ivImage)
                            }
                        }
                    )
                } else if (isVideoFile) {
                    showVideoPreview(attachmentFile)
                } else {
                    ivImage.gone()
                    ivType.visible()
                    tvFileName.visible()
                    tvFileName.text = attachmentFile.name
                    tvFileSize.visible()
                    tvFileSize.text = FileUtils.formatSize(
                        context,
                        attachmentFile.fileSize
                    )
                    // Takes the text after the last dot. With no dot, lastIndexOf gives -1 and the
                    // whole name is used, so "README" becomes "readme". getIdentifier returns 0
                    // when no drawable has that name.
                    val fileExtension = file.name
                        .substring(
                            file.name
                                .lastIndexOf('.') + 1
                        )
                        .lowercase(Locale.getDefault())
                    // File type icon is looked up by name from the extension
                    Glide.with(context)
                        .load(
                            context.resources.getIdentifier(
                                "ic_filetype_$fileExtension",
                                "drawable", context.packageName
                            )
                        )
                        .override(300, 300)
                        .placeholder(R.drawable.ic_file_new)
                        .into(ivType)
                    // Only generic files report taps to the listener; images and videos handle
                    // their own display.
                    ivType.setOnClickListener {
                        listener.onOpenAttachment(attachmentFile)
                    }
                }
            }
        }

        /**
         * The thumbnail is decoded on the calling thread, which here is the main thread.
         * createVideoThumbnail returns null on failure, which leaves the preview blank.
         */
        private fun showVideoPreview(attachmentFile: AttachmentFile) {
            with(attachmentBinding) {
                val thumbBitmap = ThumbnailUtils.createVideoThumbnail(
                    attachmentFile.filePath,
                    MediaStore.Video.Thumbnails.MINI_KIND
                )
                ivPlay.visible()
                ivVideoPreview.visible()
                ivVideoPreview.setImageBitmap(thumbBitmap)
                ivVideoPreview.setOnClickListener { openMediaFile(attachmentFile) }
            }
        }

        /**
         * Checks the content type again from the path, so a tap on anything other than a video
         * does nothing.
         */
        private fun openMediaFile(attachmentFile: AttachmentFile) {
            val isVideoFile: Boolean = URLConnection.guessContentTypeFromName(
                attachmentFile.filePath
            )?.startsWith("video") ?: false

            if (isVideoFile) {
                openVideoFile(attachmentFile.filePath)
            }
        }

        /**
         * This is reached only after setupAttachmentFile found a non-empty path to an existing
         * file.
         */
        private fun openVideoFile(filePath: String?) {
            context.startActivity(
                PlayerViewActivity.newIntent(
                    context,
                    filePath!!
                )
            )
        }

        /**
         * Zooms the image back to scale 1.0 with 200 as the duration argument; pages without an
         * image ignore the call.
         */
        fun resetScale() {
            if (isImageAttachment) {
                attachmentBinding.ivImage.zoomTo(1.0f, 200)
            }
        }
    }

    /**
     * Called with the bound attachment when its generic-file icon is tapped.
     */
    interface AttachmentsListener {
        fun onOpenAttachment(attachmentFile: AttachmentFile)
    }

}
