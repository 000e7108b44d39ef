package com.brinelix.manager.model

/**
 * A localized text of the remote manager. SessionInfoActivity only names it as an element type.
 */
class LocalizationString
