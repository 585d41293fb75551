// Replacement for Fetch2 core (tonyodev): a part of a download; this Fetch downloads in one piece
// and reports no blocks.
package com.tonyodev.fetch2core;

public interface DownloadBlock {
}
