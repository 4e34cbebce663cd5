/* BrowseWebView.buildFillScript puts the user name, the password and the two fields' selectors
   (from findform.js) in place of the three-digit marks; the fields are filled as if typed. */
(function () {
    var user = document.querySelector('222'), pass = document.querySelector('333');
    if (!user || !pass) {
        return;
    }
    function type(field, value) {
        field.focus();
        field.value = value;
        field.dispatchEvent(new Event('input', {bubbles: true}));
        field.dispatchEvent(new Event('change', {bubbles: true}));
    }
    type(user, '000');
    type(pass, '111');
    JsInterface.onFillFormComplete();
})();
