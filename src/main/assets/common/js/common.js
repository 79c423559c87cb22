/* Shared script of the content pages (copied to <cache>/common/js). */
function closeView() {
    // The viewer closes on any nativeappcall:// link.
    window.location.href = 'nativeappcall://close';
}

function toggleBlock(id) {
    var e = document.getElementById(id);
    if (e) e.style.display = (e.style.display === 'none') ? '' : 'none';
}
