package com.garvivel.common.client

/**
 * Only names the owner of a logger.
 */
class LogOwner
