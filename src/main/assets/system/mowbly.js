/* The page side of the framework. Pages call native features with
   __mowbly__.invoke(feature, method, args, callback); the answers, and what else the native side
   tells the page, arrive through the functions below. Each notice is handed on to the page as a
   DOM event of the same meaning. */
var __mowbly__ = window.__mowbly__ = {
  _callbacks: {},
  _nextId: 0,
  invoke: function (feature, method, args, callback) {
    var id = callback ? "cb" + (++__mowbly__._nextId) : null;
    if (id) __mowbly__._callbacks[id] = callback;
    window.__mowblyBridge__.invoke(feature, method, JSON.stringify(args || {}), id);
  },
  _onFeatureResult: function (id, response, keepCallback) {
    var callback = __mowbly__._callbacks[id];
    if (!keepCallback) delete __mowbly__._callbacks[id];
    if (callback) callback(response);
  },
  _fire: function (name, detail) {
    document.dispatchEvent(new CustomEvent(name, {detail: detail}));
  },
  _onOpenFromNotification: function () {
    __mowbly__._fire("openfromnotification");
  },
  _onPageLoad: function (data) {
    __mowbly__._fire("pageload", data);
  },
  _onPagePreload: function (info) {
    __mowbly__._fire("pagepreload", info);
  },
  _onPushNotificationReceived: function (message, isHome) {
    __mowbly__._fire("pushnotification", {message: message, isHome: isHome});
  },
  Network: {
    onNetworkSpeedchange: function (result) {
      __mowbly__._fire("networkspeedchange", result);
    }
  }
};
