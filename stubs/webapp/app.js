// Stand-in for the maker's web app: sends bridge commands and lists the calls the app makes into the page.
var NativeInterface = {
    sendToJs: function (name, json) {
        var item = document.createElement('li');
        item.textContent = name + (json === undefined ? '' : ' ' + json);
        document.getElementById('log').appendChild(item);
    }
};

// The app answers through window.angular.element($('body')).scope().NativeInterface.sendToJs(name, json).
window.$ = function (selector) {
    return document.querySelector(selector);
};
window.angular = {
    element: function () {
        return { scope: function () { return { NativeInterface: NativeInterface }; } };
    }
};

function sendCommand() {
    var command = document.getElementById('command').value;
    var params = document.getElementById('params').value;
    if (window.cpjs) {
        window.cpjs.sendData(command, params);
    } else {
        NativeInterface.sendToJs('NoBridge', command);
    }
}
