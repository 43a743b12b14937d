// Stand-in for the GUI backplane's page script: binds elements to the page's backplane through the HTTP bridge.
// <input|select|textarea|span data-bind="key">, <button data-action="key" data-params="a=1&b=2">; the model name
// is the <html data-model=".."> attribute (default "rtsc"). Values are polled; an error status sets the element's
// title and class "bind-error".
(function () {
  var base = "/$backplane/";
  function query(key) {
    var model = document.documentElement.getAttribute("data-model") || "rtsc";
    return "?model=" + encodeURIComponent(model) + "&page=" + encodeURIComponent(location.href) +
      "&key=" + encodeURIComponent(key);
  }
  function show(el, text, status) {
    el.title = status || "";
    el.classList.toggle("bind-error", !!status);
    if (el.type === "checkbox") { el.checked = text === "true"; }
    else if ("value" in el && el.tagName !== "BUTTON") { if (document.activeElement !== el) el.value = text; }
    else { el.textContent = text; }
  }
  function read(el) {
    fetch(base + "value" + query(el.getAttribute("data-bind"))).then(function (r) {
      var status = r.headers.get("X-Bind-Status");
      return r.text().then(function (t) { if (r.ok) show(el, t, status); });
    });
  }
  function write(el) {
    var v = el.type === "checkbox" ? String(el.checked) : el.value;
    fetch(base + "value" + query(el.getAttribute("data-bind")), { method: "POST", body: v }).then(function () { read(el); });
  }
  function poll() {
    document.querySelectorAll("[data-bind]").forEach(read);
  }
  window.addEventListener("load", function () {
    document.querySelectorAll("[data-bind]").forEach(function (el) {
      el.addEventListener("change", function () { write(el); });
    });
    document.querySelectorAll("[data-action]").forEach(function (el) {
      el.addEventListener("click", function (e) {
        e.preventDefault();
        fetch(base + "action" + query(el.getAttribute("data-action")),
          { method: "POST", body: el.getAttribute("data-params") || "" }).then(poll);
      });
    });
    // a page that loads gets a backplane of its own: one left by a page of the same URL that was closed without
    // its pagehide (its browser disposed with the editor) is bound to that editor's model, and goes first
    fetch(base + "close" + query("")).then(function () {
      poll();
      setInterval(poll, 1000);
    });
  });
  window.addEventListener("pagehide", function () {
    navigator.sendBeacon(base + "close" + query(""));
  });
  window.backplane = {
    set: function (key, value) {
      return fetch(base + "value" + query(key), { method: "POST", body: String(value) });
    },
    get: function (key) { return fetch(base + "value" + query(key)).then(function (r) { return r.text(); }); }
  };
})();
