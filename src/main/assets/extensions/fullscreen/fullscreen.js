/*
 * Content script of the built-in "fullscreen" extension; its app side is FullscreenExtension.java.
 * App to script: {type: "settings", querySelector, playerDependencyQs, autoStartFullscreen,
 * jsPlay, jsPause} once connected, {type: "fullscreen", active: bool} on request.
 * Script to app: {type: "fullscreenAvailable" | "closeFullscreenAvailable" | "fullscreenActive",
 * value: bool}.
 */
(function () {
    "use strict";

    var SEARCH_INTERVAL_MS = 500;
    var FILL_STYLE = "position: fixed !important; top: 0 !important; left: 0 !important;" +
        " width: 100vw !important; height: 100vh !important; max-width: none !important;" +
        " max-height: none !important; margin: 0 !important; z-index: 2147483647 !important;" +
        " background: #000 !important;";

    var port = browser.runtime.connectNative("fullscreen");
    var settings = null;
    var player = null;
    var active = false;
    var saved = null;

    function send(type, value) {
        port.postMessage({type: type, value: value});
    }

    /** Runs code in the page itself, so it reaches the page's own player objects. */
    function runInPage(code) {
        if (!code) {
            return;
        }
        var script = document.createElement("script");
        script.textContent = code;
        (document.head || document.documentElement).appendChild(script);
        script.remove();
    }

    function findPlayer() {
        if (settings.playerDependencyQs && !document.querySelector(settings.playerDependencyQs)) {
            return null;
        }
        return document.querySelector(settings.querySelector);
    }

    /** Looks for the player until it is there, then reports it. */
    function search() {
        player = findPlayer();
        if (!player) {
            setTimeout(search, SEARCH_INTERVAL_MS);
            return;
        }
        send("fullscreenAvailable", true);
        send("closeFullscreenAvailable", true);
        if (settings.autoStartFullscreen) {
            setFullscreen(true);
        }
    }

    function setFullscreen(on) {
        if (!player || !player.isConnected) {
            player = findPlayer();
        }
        if (!player || on === active) {
            send("fullscreenActive", active);
            return;
        }
        if (on) {
            saved = {
                style: player.getAttribute("style"),
                htmlOverflow: document.documentElement.style.overflow,
                bodyOverflow: document.body ? document.body.style.overflow : ""
            };
            player.setAttribute("style", (saved.style || "") + ";" + FILL_STYLE);
            document.documentElement.style.overflow = "hidden";
            if (document.body) {
                document.body.style.overflow = "hidden";
            }
            runInPage(settings.jsPlay);
        } else {
            if (saved.style === null) {
                player.removeAttribute("style");
            } else {
                player.setAttribute("style", saved.style);
            }
            document.documentElement.style.overflow = saved.htmlOverflow;
            if (document.body) {
                document.body.style.overflow = saved.bodyOverflow;
            }
            runInPage(settings.jsPause);
        }
        active = on;
        send("fullscreenActive", active);
    }

    port.onMessage.addListener(function (message) {
        if (message.type === "settings") {
            var first = settings === null;
            settings = message;
            if (first && settings.querySelector) {
                search();
            }
        } else if (message.type === "fullscreen" && settings) {
            setFullscreen(message.active === true);
        }
    });
})();
