/* The page side of the framework: the native side calls these; each one is handed on to the
   page as a DOM event of the same meaning. */
var __mowbly__ = window.__mowbly__ = {
  _fire: function (name, detail) {
    document.dispatchEvent(new CustomEvent(name, {detail: detail}));
  },
  _onOpenFromNotification: function () {
    __mowbly__._fire("openfromnotification");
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
