// 页面公用: 请求, 下拉框, 分页表格
function esc(s) {
    return String(s == null ? '' : s).replace(/[&<>"']/g, function (c) { return '&#' + c.charCodeAt(0) + ';'; });
}

// 返回 Result 的 data; 出错时提示 msg
function post(url, data) {
    return fetch(url, {method: 'POST', headers: {'X-Requested-With': 'XMLHttpRequest'}, body: new URLSearchParams(data || {})})
        .then(function (r) { return r.json(); })
        .then(function (r) {
            if (r.code !== 0) { alert(r.msg || '请先登录'); throw r; }
            return r.data;
        });
}

function options(select, url, label, keep) {
    post(url).then(function (list) {
        list.filter(keep || Boolean).forEach(function (o) { select.add(new Option(o[label], o.id)); });
    });
}

// 以 form 的条件分页查询 url, row(r) 给出一行的 <td>; 返回重新载入的函数
function table(form, url, row) {
    var page = 1, total = 0;
    function load() {
        var data = new FormData(form);
        data.set('pageNumber', page);
        data.set('pageSize', 10);
        post(url, data).then(function (d) {
            total = d.total;
            document.querySelector('tbody').innerHTML = d.rows.map(function (r) { return '<tr>' + row(r) + '</tr>'; }).join('');
            document.getElementById('total').textContent = '共 ' + total + ' 条, 第 ' + page + ' 页';
        });
    }
    form.onsubmit = function (e) { e.preventDefault(); page = 1; load(); };
    document.getElementById('prev').onclick = function () { if (page > 1) { page--; load(); } };
    document.getElementById('next').onclick = function () { if (page * 10 < total) { page++; load(); } };
    load();
    return load;
}

// 审核页的一行; 处于 state 的行带审核按钮, 点击调用页面的 audit(id)
function auditRow(r, state, label) {
    return '<td>' + esc(r.subjectName) + '</td><td>' + esc(r.typeName) + '</td><td>' + esc(r.stateName)
        + '</td><td>' + esc(r.createUserName) + '</td><td>'
        + (r.stateCode === state ? '<button onclick="audit(\'' + esc(r.id) + '\')">' + label + '</button>' : '') + '</td>';
}
