/*
 * Base for grant results, each subclass fixing its GrantType at construction.
 */
package com.jaltetix.charts.authentication.response.model

import com.jaltetix.charts.authentication.configuration.model.GrantType

abstract class Grant(val grantType: GrantType)
