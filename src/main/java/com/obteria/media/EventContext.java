/*
 * Empty type passed as the event context argument of MediaEventListener.handleEvent.
 */
package com.obteria.media;

class EventContext
{
}
