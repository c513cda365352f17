/*
 * Abstract hook with one method that receives a content item's download or stream metrics,
 * progress, timing and error fields.
 */
package com.obteria.media;

/**
 * Reports metrics.
 */
abstract class MetricsReporter
{
	abstract void reportMetrics(String contentId, int downloadType, String cardId, String streamDeviceId, 
			int metricsType, float downloadPercentage, long downloadTime, long downloadBytes, 
			int streamContext, int streamError);

}
