package com.sydato.persistence.guideset.guide

/**
 * A downloaded guide: its id and its summary.
 */
class Guide(val guideId: Int, val summary: GuideSummary)
