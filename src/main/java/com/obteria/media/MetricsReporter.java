package com.obteria.media;

/**
 * Reports metrics.
 */
abstract class MetricsReporter
{
	abstract void reportMetrics(String guid, int event, String metricType, String metricValue, 
			int supportedMain, float antiCloning, long numberRepeatedFrames, long numberRepairedFrames, 
			int position, int playerLevelHash);

}
