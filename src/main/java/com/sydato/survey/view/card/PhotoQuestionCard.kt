/*
 * Shows a survey question whose answer is a server-side photo album. The card creates or restores
 * an album id, lists that album's photos in a horizontal RecyclerView, and uploads or deletes
 * photos through SurveyAPI. bindObject must run first: it registers the activity observer, fixes
 * the request code, picks the album id and wires the button and adapter. A click on upload checks
 * permissions, creates an album if none exists, then opens a chooser of gallery and camera apps.
 * The result reaches activityObserver, which uploads each image; successful uploads and deletes
 * reload the album into the shared photos list and report the answer.
 */
package com.sydato.survey.view.card

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sydato.module_common.ActivityDelegate
import com.sydato.module_common.activity.ObservableActivity
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.rest.rest.RetrofitProvider
import com.sydato.survey.adapter.HorizontalImageRVAdapter
import com.sydato.survey.model.Album
import com.sydato.survey.model.AlbumData
import com.sydato.survey.model.Media
import com.sydato.survey.model.SurveyItemViewModel
import com.sydato.survey.model.question.PhotoQuestion
import com.sydato.survey.network.SurveyAPI
import com.sydato.survey.util.FileUtils
import com.sydato.survey.util.PermissionsUtil
import com.sydato.survey.validator.PhotoValidator
import com.sydato.survey.view.SurveyItemView
import com.sydato.ui.component.ComponentButton
import com.sydato.ui.component.ComponentProgressIndeterminateOverlay
import com.sydato.ui.themeable.GBLinearLayout
import com.sydato.util.R

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import java.io.ByteArrayOutputStream
import java.io.File

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PhotoQuestionCard(context: Context, attrs: AttributeSet) : SurveyItemView<PhotoQuestion>(context, attrs) {

    /**
     * The !! makes construction throw a NullPointerException if the provider returns null.
     */
    val api = RetrofitProvider.newBuilderApi(SurveyAPI::class.java)!!

    /**
     * Assigned in setPhotoAdapter, the last step of bindObject; updateImageList calls it, so it
     * must be set before any photo-list response is handled.
     */
    lateinit var adapter: HorizontalImageRVAdapter

    /**
     * The adapter is given this same list instance, so loadUploadedPhotos refills it in place and
     * then notifies the adapter; assigning a new list here would leave the adapter showing the old
     * one.
     */
    var photos = ArrayList<Media>()

    /**
     * Empty until an album is created or restored; while it is empty, the upload click creates an
     * album before opening the picker. It must hold a numeric string, because loading and
     * uploading call toInt() on it.
     */
    private var albumId: String = ""

    /**
     * Base request code, offset by the question number in bindObject so that several cards in one
     * activity each recognise only their own picker result.
     */
    private var PICK_IMAGE_MULTIPLE = 10001

    override fun setViewModel(viewModels: Map<String, SurveyItemViewModel>) {
        super.setViewModel(viewModels)
        // Set after super.setViewModel so that the validator is attached to the view model that
        // the base class has just selected.
        viewModel.validator = PhotoValidator()
    }

    override fun bindObject(question: PhotoQuestion) {
        super.bindObject(question)

        (context as ObservableActivity).activityObservable.register(activityObserver)

        // For example, question number 3 turns 10001 into 10004.
        PICK_IMAGE_MULTIPLE += question.questionNumber.toInt()

        // Only one prompt is shown at a time: storage permission is asked for first, and camera
        // permission only once storage is granted.
        if (!PermissionsUtil.hasReadStoragePermission(context)) {
             PermissionsUtil.showReadExternalStoragePermission(context as Activity)
        } else if (!PermissionsUtil.hasCameraPermission(context)) {
            PermissionsUtil.showCameraRequest(context as Activity)
        }

        // No album (or album 0) and no stored answer means nothing has been uploaded yet, so an
        // album is created now without opening the picker.
        if ((viewModel.answer?.album ?: 0) == 0 && viewModel.answer?.answer.isNullOrEmpty()){
            // Passing false creates the album without launching the chooser.
            createAlbumId(false)
        }else {
            // A non-zero album is preferred. Otherwise the stored answer string is taken as the
            // album id, so album 0 with answer "57" gives "57".
            albumId = if (viewModel.answer?.album != null && viewModel.answer?.album != 0) {
                viewModel.answer?.album.toString()
            } else {
                viewModel.answer?.answer!!
            }
            // Passing true means the reload only refreshes the list and does not report a new
            // answer for a restored one.
            loadUploadedPhotos(true)
        }

        // In answer-key mode the upload controls are hidden, and setPhotoAdapter passes the same
        // flag to the adapter.
        if (viewModel.isViewingAnswersKey()){
            findViewById<GBLinearLayout>(com.sydato.survey.R.id.uploadImageGGL).visibility = View.GONE
        }

        setPhotoQuestionView()

        setPhotoAdapter()
    }

    private fun getChooserIntent(context: Context): Intent {

        val cameraIntents = getCameraIntents(context)
        val galleryIntent = getGalleryIntent()

        // The gallery intent is the chooser's main target; the camera intents are added below as
        // extra initial choices.
        val chooserIntent = Intent.createChooser(galleryIntent, context.resources.getString(R.string.PHOTO_PICKER_MESSAGE))

        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toTypedArray())

        return chooserIntent
    }

    /**
     * Get a list of valid camera Intents to be used by the camera CHOOSER
     */
    private fun getCameraIntents(context: Context): List<Intent> {

        val cameraIntents = ArrayList<Intent>()

        // This is a template; it is copied once for each activity that can handle it.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        val resolveInfoList = context.packageManager.queryIntentActivities(intent, 0)

        for (resInfo: ResolveInfo in resolveInfoList) {

            val packageName = resInfo.activityInfo.packageName

            val cameraIntent = Intent(intent)

            // Setting both the component and the package makes each copy open one specific camera
            // activity.
            cameraIntent.component = ComponentName(resInfo.activityInfo.packageName, resInfo.activityInfo.name)

            cameraIntent.setPackage(packageName)

            cameraIntents.add(cameraIntent)
        }

        return cameraIntents
    }

    /**
     * Returns a valid gallery intent
     */
    private fun getGalleryIntent(): Intent {

        val intent: Intent

        // ACTION_OPEN_DOCUMENT returns document URIs, on which onActivityResult later calls
        // takePersistableUriPermission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // Use the new document picker on KitKat and above
            intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
        } else { // Otherwise use older version
            intent = Intent(Intent.ACTION_GET_CONTENT)
        }

        intent.type = "image/*"

        // When several images are picked, they come back in the result's clipData rather than in
        // its data URI.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)

        return intent
    }

    /**
     * Saves a bitmap into MediaStore and returns the URI of the stored image, so a camera bitmap
     * can be uploaded like a picked file.
     */
    private fun getImageUri(inContext: Context, inImage: Bitmap): Uri {
        val bytes = ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        val path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Checks whether any photos are uploaded
     * Accordingly call [.onQuestionCleared] or [.onQuestionInteraction]
     * with the album id
     */
    private fun checkUserAnswer() {

        // The answer is the album id itself; an empty list clears the question.
        if (photos.isEmpty()) {
            onQuestionCleared()
        } else {
            onQuestionInteraction(albumId)
        }
    }

    private fun createAlbumId(isFromClickUploadPhoto: Boolean) {

        // The overlay is hidden again in both callbacks, on success, on an error response and on
        // network failure.
        findViewById<ComponentProgressIndeterminateOverlay>(com.sydato.survey.R.id.progress).visibility = View.VISIBLE

        // The request body is an Album built from 0 and the global GUIDE_ID.
        val surveyAlbum = Album(0, GlobalsUtil.GUIDE_ID.toInt())

        api.getSurveyAlbums(surveyAlbum).enqueue(object : Callback<Album> {
            override fun onResponse(call: Call<Album>, response: Response<Album>) {
                if (response.isSuccessful && response.body() != null) {
                    // The server-assigned id becomes the album that all later uploads, loads and
                    // deletes use.
                    albumId = response.body()!!.id.toString()
                    if (isFromClickUploadPhoto) {
                        // When the album was created by a click, the chooser opens as soon as the
                        // id is known, so the user does not have to click twice.
                        val chooseIntent = getChooserIntent(context)
                        (context as ObservableActivity).startActivityForResult(chooseIntent, PICK_IMAGE_MULTIPLE)
                    }
                } else {
                    Log.d("Photo Question", "Failed to create an album")
                }
                findViewById<ComponentProgressIndeterminateOverlay>(com.sydato.survey.R.id.progress).visibility = View.GONE


            }

            // On failure albumId stays empty, so the next click tries to create the album again.
            override fun onFailure(call: Call<Album>, t: Throwable) {
                findViewById<ComponentProgressIndeterminateOverlay>(com.sydato.survey.R.id.progress).visibility = View.GONE
            }
        })
    }

    /**
     * Deletes one photo on the server; the local list only changes through the reload that follows
     * a successful response.
     */
    private fun deleteUploadedPhoto(media: Media) {

        val id = media.id

        findViewById<ComponentProgressIndeterminateOverlay>(com.sydato.survey.R.id.progress).visibility = View.VISIBLE

        api.deleteSurveyPhoto(id.toString()).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    Log.d("Photo Question", "Deleted successfully")
                    // Passing false makes the reload report the new answer state, which is cleared
                    // if the last photo was removed.
                    loadUploadedPhotos(false)
                } else {
                    Log.d("Photo Question", "Failed to create an album")
                }
                findViewById<ComponentProgressIndeterminateOverlay>(com.sydato.survey.R.id.progress).visibility = View.GONE
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.d("Photo Question", "Network error")
                findViewById<ComponentProgressIndeterminateOverlay>(com.sydato.survey.R.id.progress).visibility = View.GONE
            }
        })
    }

    private fun loadUploadedPhotos(isFromAnswerView: Boolean) {

        findViewById<ComponentProgressIndeterminateOverlay>(com.sydato.survey.R.id.progress).visibility = View.VISIBLE
        // albumId.toInt() throws NumberFormatException if the id is not numeric.
        api.getSurveyPhotos(albumId.toInt()).enqueue(object : Callback<AlbumData> {
            override fun onResponse(call: Call<AlbumData>, response: Response<AlbumData>) {
                Log.d("loadphootos", response.body().toString())
                if (response.isSuccessful && response.body() != null) {
                    val list = response.body()!!.results
                    // The list is cleared and refilled so that it mirrors the server's result list
                    // exactly; each result becomes a Media built from its id and its medium-size
                    // image.
                    photos.clear()
                    for (i in 0 until list.size) {
                        val item = list[i]
                        val media = Media(item.id, "", item.image.medium)
                        photos.add(media)
                    }
                    updateImageList(isFromAnswerView)
                    findViewById<ComponentProgressIndeterminateOverlay>(com.sydato.survey.R.id.progress).visibility = View.GONE
                } else {
                    Log.d("Photo Question", "Response error")
                    findViewById<ComponentProgressIndeterminateOverlay>(com.sydato.survey.R.id.progress).visibility = View.GONE
                }
            }

            override fun onFailure(call: Call<AlbumData>, t: Throwable) {
                Log.d("Photo Question", "Network error")
                findViewById<ComponentProgressIndeterminateOverlay>(com.sydato.survey.R.id.progress).visibility = View.GONE
            }
        })
    }

    private fun setPhotoAdapter() {
        findViewById<RecyclerView>(com.sydato.survey.R.id.imagesRV).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The delete listener starts the server call. The notifyDataSetChanged below runs before
        // any response arrives; the visible change comes from the reload that follows.
        adapter = HorizontalImageRVAdapter(context, photos, viewModel.isViewingAnswersKey(), object : HorizontalImageRVAdapter.OnDeleteClickListener {
            override fun onDeleteClick(item: Media) {
                deleteUploadedPhoto(item)
                adapter.notifyDataSetChanged()
            }
        })
        findViewById<RecyclerView>(com.sydato.survey.R.id.imagesRV).adapter = adapter
    }

    private fun setPhotoQuestionView() {
        findViewById<ComponentButton>(com.sydato.survey.R.id.uploadImagesButton).setOnClickListener(uploadImageClickListener)
    }

    /**
     * With isFromAnswerView true, as when restoring a saved answer, the list is only redrawn; with
     * false, after an upload or delete, checkUserAnswer reports either albumId or a cleared
     * answer.
     */
    private fun updateImageList(isFromAnswerView: Boolean) {
        adapter.notifyDataSetChanged()
        if (!isFromAnswerView) {
            checkUserAnswer()
        }
    }

    private fun uploadPhoto(uri: Uri) {

        // The target album must already exist, since albumId is parsed here.
        val id = albumId.toInt()
        // FileUtils turns the content URI into a file path so that the image can be sent as a
        // file; its name becomes the filename of the "image" form part.
        val file = File(FileUtils.getPath(context, uri))
        val prt = File(FileUtils.getPath(context, uri))
        val fileRequest = RequestBody.create(MediaType.parse("multipart/form-data"), prt)
        val toBeUploaded = MultipartBody.Part.createFormData("image", file.name, fileRequest)

        Log.d("Photo Question", "file uploaded started " + file.name)

        findViewById<ComponentProgressIndeterminateOverlay>(com.sydato.survey.R.id.progress).visibility = View.VISIBLE

        api.uploadSurveyPhoto(toBeUploaded, id).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful && response.body() != null) {
                    Log.d("Photo Question", "Upload successfully")
                    // Only a successful response with a body triggers the reload that adds the
                    // photo to the list.
                    loadUploadedPhotos(false)
                } else {
                    Log.d("Photo Question", "Upload failed")
                }
                findViewById<ComponentProgressIndeterminateOverlay>(com.sydato.survey.R.id.progress).visibility = View.GONE
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.d("Photo Question", "Network error")
                findViewById<ComponentProgressIndeterminateOverlay>(com.sydato.survey.R.id.progress).visibility = View.GONE
            }
        })
    }

    /**
     * Handles only this card's picker results and forwards permission results to PermissionsUtil.
     */
    private val activityObserver = object : ActivityDelegate.Observer {

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
            //only handle results of this card's photo picker
            if (requestCode == PICK_IMAGE_MULTIPLE && resultCode == Activity.RESULT_OK && data != null) {

                var saveUri: Uri? = null
                // A camera app may return a bitmap in the "data" extra; it is stored through
                // getImageUri to obtain an uploadable URI.
                val extras = data?.extras
                if (extras != null) {
                    val imageBitmap = extras.getParcelable<Bitmap>("data")
                    if (imageBitmap != null) {
                        saveUri = getImageUri(context, imageBitmap)
                    }
                }

                val selectedImage = data?.data
                // If the result also carries a data URI, it replaces the camera URI, because it is
                // assigned later.
                if (selectedImage != null) {
                    // Keeps read and write access to the picked document beyond this result.
                    context.contentResolver.takePersistableUriPermission(selectedImage, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    saveUri = selectedImage
                }

                // Photos are limited to 20. The single URI is uploaded before the clipData check,
                // so it is sent even when the batch is refused.
                if (photos.size < 20) {
                    if (saveUri != null) {
                        uploadPhoto(saveUri)
                    }
                    if (data != null) {
                        val clipData = data.clipData
                        if (clipData != null) {
                            // For example, 18 photos plus 3 selected items gives 21, which is over
                            // 20, so a toast is shown and none of the batch is uploaded.
                            if ((photos.size + clipData.itemCount) > 20 || clipData.itemCount > 20) {
                                Toast.makeText(context, context.getString(R.string.SURVEY_UPLOAD_IMAGES_LIMIT), Toast.LENGTH_SHORT).show()
                                return false
                            } else {
                                // Each selected item is uploaded on its own, and each successful
                                // upload triggers its own reload.
                                for (i in 0 until clipData.itemCount) {
                                    val imageUri: Uri? = clipData.getItemAt(i).uri
                                    if (imageUri != null) {
                                        uploadPhoto(imageUri)
                                    }
                                    context.contentResolver.takePersistableUriPermission(imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                                }
                            }
                        }
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.SURVEY_UPLOAD_IMAGES_LIMIT), Toast.LENGTH_SHORT).show()
                }
            }

            // Returns false on every path.
            return false
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            // PermissionsUtil receives the grant results.
            PermissionsUtil.requestedPermissionGranted(grantResults)
        }
    }

    /**
     * Performs the same permission checks as bindObject before any picker is opened, so the
     * chooser starts only when both permissions are held.
     */
    private val uploadImageClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {

            if (!PermissionsUtil.hasReadStoragePermission(context)) {
                PermissionsUtil.showReadExternalStoragePermission(context as Activity)
            } else if (!PermissionsUtil.hasCameraPermission(context)) {
                PermissionsUtil.showCameraRequest(context as Activity)
            } else {
                if (albumId.isNotEmpty()) {
                    // Checked against the list as it was last loaded from the server.
                    if (photos.size <= 20) {
                        val chooseIntent = getChooserIntent(context)
                        //This is an observableActivity, not a fragment: Therefore, using startActivityForResult()
                        (context as ObservableActivity).startActivityForResult(chooseIntent, PICK_IMAGE_MULTIPLE)
                    } else {
                        Toast.makeText(context, context.getString(R.string.SURVEY_UPLOAD_IMAGES_LIMIT), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    //else create album id.
                    createAlbumId(true)
                }
            }
        }
    }
}
