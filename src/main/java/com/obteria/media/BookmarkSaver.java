/*
 * Periodically saves the player's current position and duration as a bookmark from a background
 * thread, until the player sets joiningBookmarkThread. The loop sleeps 100 ms per tick and counts
 * ticks. Once the count reaches bookmarkIndex/10, it reads the position and duration into the
 * player's reserved fields and passes them to the bookmark manager. A failed save is reported to
 * the player's event listener as SET_BOOKMARK_ERROR.
 */
package com.obteria.media;

class BookmarkSaver implements Runnable
{
    final ActiveCloakMediaPlayer player;
    final ActiveCloakBookmarkManager bookmarkManager;

    BookmarkSaver(ActiveCloakMediaPlayer mediaPlayer, ActiveCloakBookmarkManager bookmarkManager2)
    {
        player = mediaPlayer;
        bookmarkManager = bookmarkManager2;
    }

    public void run()
    {
        // Counts 100 ms ticks since the last save. Starting at 0 makes the first tick save at
        // once, because 0 modulo any divisor is 0.
        int selector = 0;
        while(!player.joiningBookmarkThread)
        {
            try
            {
                Thread.sleep(100);
                // With bookmarkIndex 50 the divisor is 5, so a save happens on the first tick and
                // then every fifth tick, about every 500 ms. A bookmarkIndex below 10 makes the
                // divisor 0, and the resulting ArithmeticException is swallowed by the outer
                // catch, so that tick saves nothing.
                if ((selector % (player.bookmarkIndex / 10)) == 0)
                {
                    int result = 0;
                    int internalCode = 0;

                    player.reservedLongY = player.getPosition();
                    player.reservedLongZ = player.getDuration();

                    try {
                        bookmarkManager.setBookmark(player.bookmarkId, player.reservedLongY, player.reservedLongZ);
                    } catch (ActiveCloakException ace) {
                        result = ace.getResult();
                        internalCode = ace.getInternalCode();
                    }

                    // The listener is called only when setBookmark threw an exception carrying a
                    // nonzero result.
                    if (result != 0 && player.eventListener != null) {
                        player.eventListener.onEvent(ActiveCloakEventType.SET_BOOKMARK_ERROR, result, internalCode, 0, "");
                    }
                    // Resetting to 0 and then incrementing leaves the counter at 1, so the next
                    // save comes after a full divisor's worth of ticks.
                    selector = 0;
                }
                selector++;
            }  catch (Exception e) {}
        }
    }
}
