// 个人中心的云端列表页共用：server 为云平台地址（由个人中心传入），api 为个人中心的 AndroidAPI
var q = new URLSearchParams(location.search), server = q.get('server'), api = window.AndroidAPI || window.external;
var list = document.getElementById('list');
var pageSize = q.get('work-type') == 'recent' ? 12 : 1000;
function post(op, parameter, cb) {
    var x = new XMLHttpRequest();
    x.open('POST', server + 'DoAction.action');
    x.withCredentials = true;
    x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
    x.onload = function () { cb(JSON.parse(x.responseText)); };
    x.onerror = function () { list.textContent = '网络连接异常，请稍后重试'; };
    x.send('json=' + encodeURIComponent(JSON.stringify({action: 'resourceAction', operation: op, dest: 'Resource', parameter: parameter})));
}
function button(text, fn) {
    var b = document.createElement('button');
    b.textContent = text;
    b.onclick = fn;
    return b;
}
// 列出回复中 keep 留下的文件（缩略图和名称），each 给每一项加上操作；未登录时给出登录按钮
function showFiles(r, keep, each) {
    list.textContent = '';
    if (r.result != 'success') {
        list.appendChild(button('请先登录云平台', function () { api.doLogin(); }));
        return;
    }
    var files = r.data.list.filter(keep);
    if (files.length == 0) list.textContent = '当前位置下没有文件';
    files.forEach(function (f) {
        var d = document.createElement('div'), img = document.createElement('img'), t = document.createElement('div');
        d.className = 'item';
        if (f.imgpath) img.src = server + f.imgpath;
        t.textContent = f.showname || f.name;
        d.appendChild(img);
        d.appendChild(t);
        each(d, f);
        list.appendChild(d);
    });
}
