package com.jaltetix.charts.models.charts

import com.squareup.moshi.Json

class ChartType (
    @Json(name = "category")
    var category: String? = null,

// Chart category (Approach plates, taxi charts, SID/STAR charts, VACs, Airport diagrams, area
// briefings, pilot briefings, general charts)

    @Json(name = "code")
    var code: String? = null,

// Chart type (triangle for pilot brief)
    @Json(name = "details")
    var details: String? = null,
// Chart type name of application
    @Json(name = "precision")
    var precision: String? = null,
// RNAV, ILS, LOC/DME, VOR/DME, NDB, circling, etc.
    @Json(name = "section")
    var section: String? = null
// Chart section (APT,ARR = STAR, DEP = SID, APP)
){

  /**
   * Matches section exactly and case-sensitively, and null or any other value gives REF. Example:
   * "DEP" gives SID (5), while "dep" gives REF (1).
   */
  fun getNormalizedType(): Int {
    return when(this.section){
      "APT" -> TAXI
      "ARR" -> STAR
      "APP" -> APPROACH
      "DEP" -> SID
      else -> REF
    }
  }

  companion object{
    const val REF = 1
    const val STAR = 2
    const val APPROACH = 3
    const val TAXI = 4
    const val SID = 5

    fun getREF() : Int{ return REF}
    fun getSTAR() : Int{ return STAR}
    fun getAPPROACH() : Int{ return APPROACH}
    fun getTAXI() : Int{ return TAXI}
    fun getSID() : Int{ return SID}
  }

}
