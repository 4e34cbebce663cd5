/* BrowseWebView runs this on each finished page: it looks for a login form (the text field before
   the first password field), marks both fields and hands their selectors to
   JsInterface.onFindFormResult as "user&&&password" (an empty string when there is none). */
(function () {
    var inputs = document.querySelectorAll('input');
    var user = null, pass = null;
    for (var i = 0; i < inputs.length && !pass; i++) {
        var type = (inputs[i].getAttribute('type') || 'text').toLowerCase();
        if (type === 'password') {
            pass = inputs[i];
        } else if (type === 'text' || type === 'email' || type === 'tel') {
            user = inputs[i];
        }
    }
    if (!user || !pass) {
        JsInterface.onFindFormResult('');
        return;
    }
    user.setAttribute('data-fill', 'user');
    pass.setAttribute('data-fill', 'password');
    JsInterface.onFindFormResult('[data-fill="user"]&&&[data-fill="password"]');
})();
