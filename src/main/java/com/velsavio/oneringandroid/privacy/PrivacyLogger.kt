package com.velsavio.oneringandroid.privacy

import com.velsavio.oneringandroid.logger.base.ALogger

/**
 * The logger PrivacyHelper reports its errors through.
 */
internal class PrivacyLogger : ALogger()

internal val logger = PrivacyLogger()
