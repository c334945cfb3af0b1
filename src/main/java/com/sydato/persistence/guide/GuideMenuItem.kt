package com.sydato.persistence.guide

/**
 * An entry of the guide's menu; purpose says which module it opens ("Schedule", "Schedule Track",
 * ...), url its address, e.g. gb://schedule?track=12.
 */
class GuideMenuItem(val name: String?, val purpose: String?, val url: String?)
