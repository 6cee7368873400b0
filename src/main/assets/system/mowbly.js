/* The page side of the framework: the native side calls these; each one is handed on to the
   page as a DOM event of the same meaning. */
var __mowbly__ = window.__mowbly__ = {
  _fire: function (name, detail) {
    document.dispatchEvent(new CustomEvent(name, {detail: detail}));
  },
  _onOpenFromNotification: function () {
    __mowbly__._fire("openfromnotification");
  },
  /* Calls a native feature through the page's bridge object:
     __mowbly__.invoke("network", "isConnected", {}, function (response) {...}) */
  _callbacks: {},
  _lastCallbackId: 0,
  invoke: function (feature, method, args, callback) {
    var id = "cb" + (++__mowbly__._lastCallbackId);
    if (callback) {
      __mowbly__._callbacks[id] = callback;
    }
    __mowblyBridge__.invoke(feature, method, JSON.stringify(args || {}), id);
  },
  _onFeatureResult: function (id, response, keepCallback) {
    var callback = __mowbly__._callbacks[id];
    if (!keepCallback) {
      delete __mowbly__._callbacks[id];
    }
    if (callback) {
      callback(response);
    }
  },
  _onPagePreload: function (info) {
    __mowbly__._fire("pagepreload", info);
  },
  Network: {
    onNetworkSpeedchange: function (result) {
      __mowbly__._fire("networkspeedchange", result);
    }
  }
};
