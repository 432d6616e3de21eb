// Stand-in header: every instrumented script counts into the global _$quavalor.
if (typeof _$quavalor === 'undefined') {
    var _$quavalor = {};
    if (LOCAL_STORAGE && typeof localStorage !== 'undefined') {
        _$quavalor = JSON.parse(localStorage.getItem('_$quavalor') || '{}');
        addEventListener('pagehide', function () {
            localStorage.setItem('_$quavalor', JSON.stringify(_$quavalor));
        });
    }
}
