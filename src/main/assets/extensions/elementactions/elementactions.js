/*
 * Content script of the built-in "elementactions" extension; its app side is
 * ElementActionsExtension.java.
 * App to script, once connected: {type: "elementActions", actions: [{querySelector, action,
 * indices}]}. For the elements matching querySelector (only those at the given indices of the
 * matches, all when indices is absent): "click" clicks each once, "remove" removes them, "hide"
 * hides them. Applied at once and again every second for a while, for elements that come late;
 * an action with indices is done after the first time it finds its elements (removing shifts the
 * indices of the rest).
 */
(function () {
    "use strict";

    var RETRY_INTERVAL_MS = 1000;
    var RETRIES = 20;

    var port = browser.runtime.connectNative("elementactions");
    var clicked = new WeakSet();

    function targets(action) {
        var matches = Array.prototype.slice.call(document.querySelectorAll(action.querySelector));
        if (!Array.isArray(action.indices)) {
            return matches;
        }
        return action.indices
            .map(function (index) { return matches[index]; })
            .filter(function (element) { return element !== undefined; });
    }

    function apply(action) {
        if (action.done) {
            return;
        }
        var elements = targets(action);
        if (Array.isArray(action.indices) && elements.length > 0) {
            action.done = true;
        }
        elements.forEach(function (element) {
            if (action.action === "click") {
                if (!clicked.has(element)) {
                    clicked.add(element);
                    element.click();
                }
            } else if (action.action === "remove") {
                element.remove();
            } else if (action.action === "hide") {
                element.style.setProperty("display", "none", "important");
            } else {
                console.warn("elementactions: unknown action " + action.action);
            }
        });
    }

    function applyAll(actions, retriesLeft) {
        actions.forEach(function (action) {
            try {
                apply(action);
            } catch (e) {
                console.warn("elementactions: " + action.querySelector + ": " + e);
            }
        });
        if (retriesLeft > 0) {
            setTimeout(function () { applyAll(actions, retriesLeft - 1); }, RETRY_INTERVAL_MS);
        }
    }

    port.onMessage.addListener(function (message) {
        if (message.type === "elementActions" && Array.isArray(message.actions)) {
            applyAll(message.actions, RETRIES);
        }
    });
})();
