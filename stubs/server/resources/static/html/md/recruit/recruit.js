// Stands in for the backend's recruit page script: fills the page from the stand-in and
// sends the form; a stored registration or resume is answered with alert("报名成功！").
function query(name) {
  var m = new RegExp('[?&]' + name + '=([^&]*)').exec(location.search);
  return m ? decodeURIComponent(m[1]) : '';
}
function post(url, data, done) {
  var xhr = new XMLHttpRequest();
  xhr.open('POST', url, true);
  xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
  xhr.onreadystatechange = function () {
    if (xhr.readyState == 4) {
      var r = {};
      try { r = JSON.parse(xhr.responseText); } catch (e) { r = { dataType: 'EXCEPTION' }; }
      done(r);
    }
  };
  xhr.send(data);
}
function loadText() {
  document.forms[0].ouid.value = query('ouid');
  post('/rest/md/recruit/text', 'ouid=' + encodeURIComponent(query('ouid')), function (r) {
    if (r.dataType != 'EXCEPTION') document.getElementById('text').innerText = r.dataContent || '';
  });
}
function loadPost() {
  document.forms[0].ouid.value = query('ouid');
  document.forms[0].postid.value = query('postid');
  post('/rest/md/recruit/post', 'postid=' + encodeURIComponent(query('postid')), function (r) {
    if (r.dataType == 'EXCEPTION') return;
    var p = JSON.parse(r.dataContent);
    document.getElementById('postname').innerText = p.name;
    document.getElementById('note').innerText = p.note || '';
  });
}
function send(form) {
  var data = [];
  for (var i = 0; i < form.elements.length; i++) {
    var e = form.elements[i];
    if (e.name) data.push(e.name + '=' + encodeURIComponent(e.value));
  }
  post(form.getAttribute('action'), data.join('&'), function (r) {
    if (r.dataType == 'EXCEPTION') {
      var err = {};
      try { err = JSON.parse(r.dataContent); } catch (e) {}
      alert(err.MESSAGE || '报名失败');
    } else {
      alert("报名成功！");
      form.reset();
    }
  });
  return false;
}
