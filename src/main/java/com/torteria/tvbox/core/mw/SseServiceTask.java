/*
 * Reconnects a PuzzlewareMW.SSEService when run, calling disconnect before connect so a fresh
 * connection replaces the old one.
 */
package com.torteria.tvbox.core.mw;

public final class SseServiceTask implements Runnable {
    public final PuzzlewareMW.SSEService sseService;

    public SseServiceTask(PuzzlewareMW.SSEService sseService) {
        this.sseService = sseService;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PuzzlewareMW.SSEService service = this.sseService;
        service.disconnect();
        service.connect();
    }
}
