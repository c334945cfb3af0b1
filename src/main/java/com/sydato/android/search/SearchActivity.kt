/*
 * Builds a search screen for one guide, described by the JSON summary in the intent. onCreate
 * first points the global guide fields at that guide and opens its database. It then hands the
 * database and the list header to a GBSearchAdapter. Each edit of the query field starts a search.
 * The adapter answers through a main-thread Handler, which installs its newest result adapter and
 * rewrites the header's count line.
 */
package com.sydato.android.search

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.sydato.android.R
import com.sydato.android.persistence.GBSearchAdapter
import com.sydato.android.persistence.GuidebookDBAdapter
import com.sydato.persistence.guideset.guide.Guide
import com.sydato.persistence.guideset.guide.GuideSummary
import com.sydato.persistence.util.GlobalsUtil

/**
 * Searches the guide given in the Intent (EXTRA_GUIDE, its summary as JSON) for the query typed,
 * starting with EXTRA_QUERY when given: local events and POIs first, then live results.
 */
class SearchActivity : AppCompatActivity() {

    private lateinit var search: GBSearchAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val summary = Gson().fromJson(intent.getStringExtra(EXTRA_GUIDE), GuideSummary::class.java)
        GlobalsUtil.GUIDE_ID = summary.id
        // Guide takes the id as an Int, while GUIDE_ID keeps the summary's own id.
        GlobalsUtil.GUIDE = Guide(summary.id.toInt(), summary)
        GBSearchAdapter.setGuide(summary)
        val database = GuidebookDBAdapter(this, summary.id).open()

        setContentView(R.layout.search_activity)
        title = summary.name
        val results = findViewById<ListView>(R.id.searchResults)
        val header = layoutInflater.inflate(R.layout.searchresultsheader, results, false)
        // The header is added before any adapter is set, and is not selectable, so taps on it do
        // nothing.
        results.addHeaderView(header, null, false)
        search = GBSearchAdapter(this, intent.extras, summary.id, database, header)

        // The search thread tells this handler when the newest search's rows are ready.
        val handler = Handler(Looper.getMainLooper()) { message ->
            results.adapter = search.newSearchAdapter
            header.findViewById<TextView>(R.id.searchResultsHeaderTitle).text =
                getString(R.string.SEARCH_RESULTS_FOR, search.allSearchResults?.size ?: 0, message.data.getString("query"))
            true
        }
        val query = findViewById<EditText>(R.id.searchQuery)
        query.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(text: Editable) {
                // Every change to the text, including deletions and an empty field, starts a new
                // search.
                search.doMySearch(text.toString(), handler, false)
            }
        })
        // The watcher is already attached, so setting the starting query runs a search just as
        // typing would.
        intent.getStringExtra(EXTRA_QUERY)?.let { query.setText(it) }
    }

    companion object {
        const val EXTRA_GUIDE = "guide"
        const val EXTRA_QUERY = "query"
    }
}
