/*
 * Answers a video question by letting the user pick a video through the system chooser, then
 * uploading it in three chained calls: an album for the current guide, an announcement of the file
 * name to that album, and the file's bytes sent to the URL that the announcement returns. The
 * picker's result comes back through an observer registered on the hosting ObservableActivity. It
 * is matched by a request code shifted by the question number. A progress overlay shows from the
 * start of the upload until it succeeds or fails, and a failure shows a toast instead of giving an
 * answer.
 */
package com.sydato.survey.view.card

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.sydato.module_common.ActivityDelegate
import com.sydato.module_common.activity.ObservableActivity
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.rest.rest.RetrofitProvider
import com.sydato.survey.R
import com.sydato.survey.model.Album
import com.sydato.survey.model.Media
import com.sydato.survey.model.SurveyItemViewModel
import com.sydato.survey.model.UploadVideo
import com.sydato.survey.model.UserAnswer
import com.sydato.survey.model.question.VideoQuestion
import com.sydato.survey.network.SurveyAPI
import com.sydato.survey.util.FileUtils
import com.sydato.survey.validator.VideoValidator
import com.sydato.survey.view.SurveyItemView
import com.sydato.ui.component.ComponentButton
import com.sydato.ui.component.ComponentProgressIndeterminateOverlay
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

/**
 * The user picks a video; it goes to a new album of the guide (announced by name, then its bytes
 * put at the URL the server gives), and the answer holds the album and the uploaded video.
 */
class VideoQuestionCard(context: Context, attrs: AttributeSet) : SurveyItemView<VideoQuestion>(context, attrs) {

    private val api = RetrofitProvider.newBuilderApi(SurveyAPI::class.java)

    /** Offset by the question number, as the photo card does, so each card knows its own result. */
    private var pickVideoRequest = PICK_VIDEO

    /**
     * Holds the question from the last bindObject, so the last upload callback can build the
     * answer for it.
     */
    private lateinit var question: VideoQuestion

    override fun setViewModel(viewModels: Map<String, SurveyItemViewModel>) {
        super.setViewModel(viewModels)
        // Replaces the validator once the base class has set the view model, so this answer is
        // checked by VideoValidator.
        viewModel.validator = VideoValidator()
    }

    override fun bindObject(question: VideoQuestion) {
        super.bindObject(question)
        this.question = question
        // With question number 3 the request code is 11004, and the observer ignores any result
        // carrying a different code.
        pickVideoRequest = PICK_VIDEO + question.questionNumber.toInt()
        (context as ObservableActivity).activityObservable.register(activityObserver)
        // Shows the file name of the first video in the saved answer, or nothing when there is
        // none.
        findViewById<TextView>(R.id.videoName).text = viewModel.answer?.video?.firstOrNull()?.filename ?: ""
        findViewById<ComponentButton>(R.id.uploadVideoButton).setOnClickListener {
            val pick = Intent(Intent.ACTION_GET_CONTENT).setType("video/*").addCategory(Intent.CATEGORY_OPENABLE)
            val chooser = Intent.createChooser(pick, context.getString(R.string.VIDEO_PICKER_MESSAGE))
            (context as ObservableActivity).startActivityForResult(chooser, pickVideoRequest)
        }
    }

    private val activityObserver = object : ActivityDelegate.Observer {
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
            val uri = data?.data
            // Results with another code, a cancel, or no data URI return false; true is returned
            // only once an upload has started.
            if (requestCode != pickVideoRequest || resultCode != Activity.RESULT_OK || uri == null) return false
            uploadVideo(uri)
            return true
        }
    }

    private fun uploadVideo(uri: Uri) {
        // The content URI must resolve to a file path. When FileUtils gives none, the upload stops
        // here and the failure toast is shown.
        val file = File(FileUtils.getPath(context, uri) ?: return failed())
        val type = context.contentResolver.getType(uri) ?: "video/*"
        progress(View.VISIBLE)
        // Each call starts only inside the previous call's success callback. So the announcement
        // uses the new album's id, and the bytes go to the URL from the announcement. The album
        // request carries the guide id from GlobalsUtil.
        api.getSurveyAlbums(Album(0, GlobalsUtil.GUIDE_ID.toInt())).then { album ->
            api.uploadSurveyVideo(UploadVideo(file.name, album.id)).then { announced ->
                api.putSurveyVideo(announced.url, RequestBody.create(MediaType.parse(type), file)).then { video ->
                    progress(View.GONE)
                    findViewById<TextView>(R.id.videoName).text = video.filename
                    // The answer text is the album id, and the album and the uploaded video are
                    // also set on the answer.
                    val answer = UserAnswer(question.uuid, question.type, album.id.toString())
                    answer.album = album.id
                    answer.video = arrayListOf(video)
                    onQuestionInteraction(answer)
                }
            }
        }
    }

    /** Runs next with the body of a successful answer; any failure ends the upload. */
    private fun <T> Call<T>.then(next: (T) -> Unit) = enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            val body = response.body()
            // A successful status with an empty body also counts as a failure.
            if (response.isSuccessful && body != null) next(body) else failed()
        }

        override fun onFailure(call: Call<T>, t: Throwable) = failed()
    })

    /**
     * The shared end of every failed step: it hides the overlay and shows the upload-failed toast,
     * and no answer is reported.
     */
    private fun failed() {
        Log.d("Video Question", "Upload failed")
        progress(View.GONE)
        Toast.makeText(context, R.string.SURVEY_UPLOAD_FAILED, Toast.LENGTH_SHORT).show()
    }

    private fun progress(visibility: Int) {
        findViewById<ComponentProgressIndeterminateOverlay>(R.id.progress).visibility = visibility
    }

    companion object {
        const val PICK_VIDEO = 11001
    }
}
