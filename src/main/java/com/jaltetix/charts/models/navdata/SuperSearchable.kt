package com.jaltetix.charts.models.navdata

/**
 * `SuperSearchable` is an interface representing objects that can be searched in a generalized way.
 * Each `SuperSearchable` object provides a `type`, `presentationText`, and `identifier`.
 */
interface SuperSearchable {
    /**
     * type is non-null, while presentationText and identifier may be null.
     */
    var type: String
    var presentationText: String?
    var identifier: String?
}
