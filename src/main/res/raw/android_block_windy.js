javascript:(function () {
    // Injected into the Windy page once its map is ready (WindyWebView). BaseWebView.runScript runs
    // only text that starts with "javascript". The local page needs no blocking yet.
})();
