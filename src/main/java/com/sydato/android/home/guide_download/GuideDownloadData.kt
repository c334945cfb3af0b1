package com.sydato.android.home.guide_download

import com.sydato.persistence.guideset.guide.GuideSummary

/**
 * What the download details show: the guide as known before its content is downloaded.
 */
class GuideDownloadData(val guide: GuideSummary)
